/*
 * Reaches a platform class by reflection: isFeatureSupport invokes its first declared method named
 * isFeatureSupport (any case) statically with the flag, and getFeature lists every declared method
 * name, one per line. Failures leave false or "".
 */
package com.platform.device.feature;

import java.lang.reflect.Method;

public class BTVivo {

	public static boolean isFeatureSupport(int feature)
	{
		boolean res = false;
		try {
			Class<?> clz = Class.forName("android.util.FtFeature");
			Method[] ms = clz.getDeclaredMethods();
			Method method = null;
			for (Method m : ms) {
				if (m.getName().equalsIgnoreCase("isFeatureSupport")) {
					method = m;
					break;
				}
			}
			// If no method matched, the call lands in the generic catch and false is returned.
			res = (Boolean)method.invoke(null, feature);
		} catch (ClassNotFoundException e) {

		} catch (Exception e){

		}
		return res;
	}
	
	public static String getFeature(){
		String res = "";
		try {
			Class<?> clz = Class.forName("android.util.FtFeature");
			Method[] ms = clz.getDeclaredMethods();
			for (Method m : ms) {
				res = res + m.getName() + "\n";
			}
		} catch (ClassNotFoundException e) {

		} catch (Exception e){

		}
		return res;
	}
}
