/*
 * Looks up the device's sensors once, keeping their count and the first accelerometer found, and
 * reports that accelerometer's name and vendor.
 */
package com.platform.main.sdk.sensor;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;

public class BTSensorManager {

    private SensorManager sensorManager;
    private int sensorSize;
    private Sensor mSensor;

    public BTSensorManager(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        // Counts every sensor of any type, not only accelerometers.
        sensorSize = sensors.size();

        for (Sensor s : sensors) {
            if (s.getType() == Sensor.TYPE_ACCELEROMETER) {
                mSensor = s;
                break;
            }
        }
    }

    public int getSensorSize() {
        return sensorSize;
    }

    public String getSensorName() {
        // Both getters return "" when the device lists no accelerometer.
        if (mSensor == null) return "";
        return mSensor.getName();
    }

    public String getSensorVendor() {
        if (mSensor == null) return "";
        return mSensor.getVendor();
    }

}
