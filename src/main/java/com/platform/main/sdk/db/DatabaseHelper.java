/*
 * Stores DJ orders in the DJOrder table of a SQLite database named after the app package. Every
 * text column is Base64-encoded on write and decoded on read. Lookups, updates and deletes encode
 * the given order id the same way and match it against the Orderid column, so all methods must
 * encode identically. Rows are read by column position: 0 row id, 1 Count, 2 Orderid, 3 PayType, 4
 * ProductId, 5 ProductPrice. The table definition in DBTabels.OrderTable must keep that order.
 */
package com.platform.main.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import com.platform.main.sdk.bean.OrderBean;

import java.util.ArrayList;

import newsdk.base.BTLog;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";
	/**
	 * Schema version passed to SQLiteOpenHelper; onUpgrade is empty, so raising it alters no
	 * table.
	 */
	private static final int Version = 1;
	// Base64 编码标志
	private static final int BASE64_FLAG = Base64.DEFAULT;
	
	public DatabaseHelper(Context context) {
		super(context, context.getPackageName() + ".bt_order.db", null, Version);
		// The table SQL is run on every construction as well as in onCreate, so
		// DBTabels.OrderTable has to be safe to run against an existing table.
		createData();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBTabels.OrderTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	

	/**
	 * SQLiteOpenHelper keeps the opened database, so repeated calls reuse one connection rather
	 * than opening new ones.
	 */
	private SQLiteDatabase getWriteDB(){
		return this.getWritableDatabase();
	}
	private SQLiteDatabase getReadDB(){
		return this.getReadableDatabase();
	}
	
	/**
	 * 创建订单表
	 */
	public void createData(){
		getWriteDB().execSQL(DBTabels.OrderTable);
		BTLog.i(TAG, "数据库:" + "createData");
	}
	
	/**
	 * 插入数据，订单已存在时不插入
	 */
	public void insertData(OrderBean bean){
		// A duplicate order id is ignored, leaving the stored Count and fields unchanged.
		OrderBean temp = queryDataByOrderId(bean.getOrderId());
		if(temp != null){
			return;
		}

		// getBytes and the later new String both use the platform default charset, so the round
		// trip relies on it staying the same.
		String en_OrderId = Base64.encodeToString(bean.getOrderId().getBytes(), BASE64_FLAG);
		String en_PayType = Base64.encodeToString(bean.getPayType().getBytes(), BASE64_FLAG);
		String en_ProductId = Base64.encodeToString(bean.getProductId().getBytes(), BASE64_FLAG);
		String en_ProductPrice = Base64.encodeToString(bean.getProductPrice().getBytes(), BASE64_FLAG);
		
		ContentValues values = new ContentValues();
		values.put("Count", bean.getCount());
		values.put("Orderid", en_OrderId);
		values.put("PayType", en_PayType);
		values.put("ProductId", en_ProductId);
		values.put("ProductPrice", en_ProductPrice);
		getWriteDB().insert("DJOrder", null, values);
		BTLog.i(TAG, "数据库:" + "insertData");
	}
	
	/**
	 * 根据订单号删除数据
	 */
	public void deleteData(String orderId){
		// The id is encoded as in insertData so the argument matches the stored column; if no row
		// matches, nothing is deleted.
		String en_OrderId = Base64.encodeToString(orderId.getBytes(), BASE64_FLAG);
		
		String whereClause = "Orderid=?";
		String[] whereArgs = {String.valueOf(en_OrderId)};
		getWriteDB().delete("DJOrder", whereClause, whereArgs);
		BTLog.i(TAG, "数据库:" + "deleteData");
	}
	
	/**
	 * 根据订单号更新数据
	 */
	public void updateData(OrderBean bean){
		// Every column of the matched row is overwritten, including Count, which is how retry
		// counts persist.
		String en_OrderId = Base64.encodeToString(bean.getOrderId().getBytes(), BASE64_FLAG);
		String en_PayType = Base64.encodeToString(bean.getPayType().getBytes(), BASE64_FLAG);
		String en_ProductId = Base64.encodeToString(bean.getProductId().getBytes(), BASE64_FLAG);
		String en_ProductPrice = Base64.encodeToString(bean.getProductPrice().getBytes(), BASE64_FLAG);
		
		String whereClause = "Orderid=?";
		String[] whereArgs = {String.valueOf(en_OrderId)};
		
		ContentValues values = new ContentValues();
		values.put("Count", bean.getCount());
		values.put("Orderid", en_OrderId);
		values.put("PayType", en_PayType);
		values.put("ProductId", en_ProductId);
		values.put("ProductPrice", en_ProductPrice);
		getWriteDB().update("DJOrder", values, whereClause, whereArgs);
		BTLog.i(TAG, "数据库:" + "updateData");
	}
	
	/**
	 * 查询出本地所有数据
	 */
	public ArrayList<OrderBean> queryAllData() {
		ArrayList<OrderBean> orderList = new ArrayList<OrderBean>();
		
		Cursor cursor = null;
		try {
			cursor = getReadDB().query("DJOrder",
					null , null, null, null,null, null);
			// Any exception, such as a value that is not valid Base64, ends the scan and returns
			// the rows read so far; the cursor is always closed in finally.
			if (cursor != null && cursor.moveToFirst()) {
				do{
					String de_OrderId = new String(Base64.decode(cursor.getString(2),BASE64_FLAG));
					String de_PayType = new String(Base64.decode(cursor.getString(3),BASE64_FLAG));
					String de_ProductId = new String(Base64.decode(cursor.getString(4),BASE64_FLAG));
					String de_ProductPrice = new String(Base64.decode(cursor.getString(5),BASE64_FLAG));
					
					OrderBean bean = new OrderBean();
					bean.setId(cursor.getInt(0));
					bean.setCount(cursor.getInt(1));
					bean.setOrderId(de_OrderId);
					bean.setPayType(de_PayType);
					bean.setProductId(de_ProductId);
					bean.setProductPrice(de_ProductPrice);
					orderList.add(bean);
				}while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		BTLog.i(TAG, "数据库:" + "queryAllData");
		return orderList;
	}
	
	/**
	 * 根据 OrderId 查询一条数据
	 */
	public OrderBean queryDataByOrderId(String orderId) {
		OrderBean bean = null;
		String en_OrderId = Base64.encodeToString(orderId.getBytes(), BASE64_FLAG);
		
		Cursor cursor = null;
		try {
			cursor = getReadDB().query("DJOrder",
					null , "Orderid=\""+en_OrderId+"\"", null,
					null, null, null);

			// Only the first matching row is used. The result is null when no row matches or any
			// step throws.
			if (cursor.moveToFirst()) {
				String de_OrderId = new String(Base64.decode(cursor.getString(2),BASE64_FLAG));
				String de_PayType = new String(Base64.decode(cursor.getString(3),BASE64_FLAG));
				String de_ProductId = new String(Base64.decode(cursor.getString(4),BASE64_FLAG));
				String de_ProductPrice = new String(Base64.decode(cursor.getString(5),BASE64_FLAG));
				
				bean = new OrderBean();
				bean.setId(cursor.getInt(0));
				bean.setCount(cursor.getInt(1));
				bean.setOrderId(de_OrderId);
				bean.setPayType(de_PayType);
				bean.setProductId(de_ProductId);
				bean.setProductPrice(de_ProductPrice);
				BTLog.i(TAG, "数据库:" + "quertDataByOrderId");
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return bean;
	}
}
