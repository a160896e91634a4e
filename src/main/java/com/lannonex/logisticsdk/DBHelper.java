/*
 * Keeps a device-local SQLite record of payment transactions in a single table and hands query
 * results back as JSON arrays. A row is created by insertTransaction from a response map and then
 * rewritten by the update methods, which all match rows on the orderID column to set the token,
 * the server response fields or the refund status. Rows are read back by orderID or by an
 * insertDate range, and removed by age, all at once, or together with the table itself. Each
 * method asks SQLiteOpenHelper for its own handle; most close it before returning, while getData
 * returns its cursor open for the caller. insertDate is stored as yyyy-MM-dd text, and the range
 * query and the age purge rely on that text sorting in date order.
 */
package com.lannonex.logisticsdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * DATABASE_NAME is the file the constructor opens. Some statements use TABLE_NAME and others
	 * spell out transactions directly, so renaming the table means changing both.
	 */
	public static final String DATABASE_NAME = "PaymentTransactions.db";
	public static final String TABLE_NAME = "transactions";
	
	/**
	 * Constant names differ from some column texts: MERCHANTTXNNO holds orderID, the column that
	 * every lookup and update matches on.
	 */
	public static final String RESPONSECODE = "responseCode";
	public static final String RESPDESCRIPTION = "respDescription";
	public static final String MERCHANTID = "merchantId";
	public static final String MERCHANTTXNNO = "orderID";
	public static final String TXNSTATUS = "txnStatus";
	public static final String TXNRESPONSECODE = "txnResponseCode";
	public static final String TXNID = "txnID";
	public static final String PAYMENTDATETIME = "paymentDateTime";
	public static final String PAYMENTID = "paymentID";
	public static final String ADDLPARAM1 = "addlParam1";
	public static final String INSERTDATE = "insertDate";
	public static final String TOKEN = "token";
	public static final String INVOICENO = "invoiceNo";
	public static final String AMOUNT = "amount";
	public static final String POGOTXNSTATUS = "pogoTxnStatus";
	public static final String AUTHID = "authID";

	
	private HashMap hp;
	

	public DBHelper(Context context) {
		// Schema version 1 is passed here. Raising it makes SQLiteOpenHelper call onUpgrade on
		// existing installs, which deletes all stored rows.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns are declared without types or keys, so SQLite applies no type conversion and
		// allows several rows with the same orderID. This column list must stay in step with the
		// constants above and the keys that insertTransaction writes.
		db.execSQL("create table transactions"
				+ "(responseCode,respDescription,merchantId,orderID,txnStatus,txnResponseCode,txnID,paymentDateTime,paymentID,addlParam1,insertDate,token,invoiceNo,amount,pogoTxnStatus,authID )");

		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration is done: every stored transaction is discarded and an empty table is
		// recreated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * Method to Update Transaction for performing Refund
	 * @param merchantId
	 * @param merchantTxnNo
	 */
	public void updateTransactionforRefund(String merchantId,String merchantTxnNo)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Sets txnStatus to the literal text Refund on every row whose orderID matches. Only
		// merchantTxnNo is bound, so merchantId does not narrow the update.
		String strSQL= "UPDATE "+ TABLE_NAME+" SET txnStatus='Refund' WHERE orderID= ? ";
		System.out.println("strSQL===="+strSQL);
		// String.valueOf turns a null argument into the text null, so a null order number matches
		// only rows whose orderID is that text.
		db.execSQL(strSQL, new Object[] { String.valueOf(merchantTxnNo) });
		db.close();
		
	}
	
	/**
	 * Method to fetch the record from Transactions table based on Merchant Txn.
	 * @param merchnattxnNo
	 * @return
	 * @throws Exception
	 */
	public JSONArray getPaymentTransactionByTransRefNo(String merchnattxnNo) throws Exception {
		JSONArray jsonArray = new JSONArray();

		SQLiteDatabase db = this.getReadableDatabase();
		String qry = "select * from transactions WHERE orderID= ? ";
		System.out.println("Qry=====" + qry);
		Cursor cursor = db.rawQuery(qry, new String[] { String.valueOf(merchnattxnNo) });

		// An empty result leaves moveToFirst false and isAfterLast true, so the loop is skipped
		// and an empty array is returned. Otherwise each row becomes one JSONObject keyed by
		// column name.
		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			int totalColumn = cursor.getColumnCount();
			JSONObject rowObject = new JSONObject();
			for (int i = 0; i < totalColumn; i++) {
				if (cursor.getColumnName(i) != null) {
					try {
						// SQL NULL comes back as a null string and is stored as an empty string,
						// so every object carries all sixteen columns as string values.
						if (cursor.getString(i) != null) {
							// Rows hold tokens and auth IDs, so only the column name is logged
							Log.d("TAG_NAME", cursor.getColumnName(i));
							rowObject.put(cursor.getColumnName(i), cursor.getString(i));
						} else {
							rowObject.put(cursor.getColumnName(i), "");
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("TAG_NAME", e.getMessage());
						cursor.close();
						db.close();
					}
				}

			}
			jsonArray.put(rowObject);
		}
		cursor.close();
		Log.d("TAG_NAME", "rows=" + jsonArray.length());
		db.close();
		return jsonArray;
	}
	
	/**
	 * Method to insert data into Database on receiving the response from LannoNex
	 * @param data
	 * @return 
	 * @throws Exception
	 */
	public boolean insertTransaction(@SuppressWarnings("rawtypes") Map data) throws Exception {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		// responseCode, respDescription and orderID are required: if any of them is absent,
		// toString throws NullPointerException before the insert runs and nothing is written. The
		// remaining keys are optional, and a missing one leaves its column NULL.
		contentValues.put("responseCode", data.get("responseCode").toString());
		contentValues.put("respDescription", data.get("respDescription").toString());
		contentValues.put("orderID", data.get("orderID").toString());
		if (data.get("txnStatus") != null)
			contentValues.put("txnStatus", data.get("txnStatus").toString());
		if (data.get("txnID") != null)
			contentValues.put("txnID", data.get("txnID").toString());
		if (data.get("txnResponseCode") != null)
			contentValues.put("txnResponseCode", data.get("txnResponseCode").toString());

		if (data.get("token") != null)
			contentValues.put("token", data.get("token").toString());
		if (data.get("amount") != null)
			contentValues.put("amount", data.get("amount").toString());
		if (data.get("invoiceNo") != null)
			contentValues.put("invoiceNo", data.get("invoiceNo").toString());
		if (data.get("pogoTxnStatus") != null)
			contentValues.put("pogoTxnStatus", data.get("pogoTxnStatus").toString());
		if (data.get("authID") != null)
			contentValues.put("authID", data.get("authID").toString());
		if (data.get("paymentDateTime") != null)
			contentValues.put("paymentDateTime", data.get("paymentDateTime").toString());
		if (data.get("paymentID") != null)
			contentValues.put("paymentID", data.get("paymentID").toString());
		if (data.get("addlParam1") != null)
			contentValues.put("addlParam1", data.get("addlParam1").toString());
		// insertDate is today's device date, not the payment date, and it is set only when
		// paymentDateTime is present. A row without it keeps a NULL insertDate, which no BETWEEN
		// or <= comparison matches, so getTransactionsData never returns that row and
		// deletTranscation never removes it.
		if (data.get("paymentDateTime") != null) {
			// Zero-padded year-month-day text sorts in the same order as the dates themselves,
			// which the string comparisons in getTransactionsData and deletTranscation depend on.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			String insertDate = df.format(new Date());
			contentValues.put("insertDate", insertDate);
		}
		db.insert("transactions", null, contentValues);

		return true;
	}

	/**
	 * Method to fetch all the records from transactions table
	 * @return
	 */
	public Cursor getData() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("select * from transactions", null);


		// getCount forces the query to run and count its rows before the cursor is handed back.
		// The handle stays open because the cursor still reads from it.
		int count = res.getCount();
		System.out.println("Count====="+count);

		// The caller reads the cursor and closes it
		return res;
	}
	
	/**
	 * Method to fetch record from Transactions table on the basis of Dates
	 * @param date1
	 * @param date2
	 * @return
	 * @throws Exception
	 */
	public JSONArray getTransactionsData(String date1,String date2) throws Exception {
		JSONArray jsonArray = new JSONArray();

		SQLiteDatabase db = this.getReadableDatabase();
		// BETWEEN is inclusive at both ends and compares text, so date1 and date2 must be
		// yyyy-MM-dd with date1 no later than date2. Passing the same day twice returns just that
		// day's rows, and reversed bounds return nothing.
		String qry = "select * from transactions where insertDate between ? and ? ";
		System.out.println("Qry=====" + qry);
		Cursor cursor = db.rawQuery(qry, new String[] { String.valueOf(date1), String.valueOf(date2) });

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			int totalColumn = cursor.getColumnCount();
			JSONObject rowObject = new JSONObject();
			for (int i = 0; i < totalColumn; i++) {
				if (cursor.getColumnName(i) != null) {
					try {
						if (cursor.getString(i) != null) {
							Log.d("TAG_NAME", cursor.getColumnName(i));
							rowObject.put(cursor.getColumnName(i), cursor.getString(i));
						} else {
							rowObject.put(cursor.getColumnName(i), "");
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("TAG_NAME", e.getMessage());
						cursor.close();
						db.close();
					}
				}
			}
			jsonArray.put(rowObject);
		}
		cursor.close();
		Log.d("TAG_NAME", "rows=" + jsonArray.length());
		db.close();
		return jsonArray;
	}
	
	/**
	 * Method to fetch a record from transactions table on basis of Merchant Transaction No.
	 * @param merchnattxnNo
	 * @return
	 * @throws Exception
	 */
	public JSONArray getTransactionsByMerchantTxn(String merchnattxnNo) throws Exception {
		// Runs the same query and row conversion as getPaymentTransactionByTransRefNo, so both
		// return identical arrays for the same order number.
		JSONArray jsonArray = new JSONArray();

		SQLiteDatabase db = this.getReadableDatabase();
		String qry = "select * from transactions WHERE orderID= ? ";
		System.out.println("Qry=====" + qry);
		Cursor cursor = db.rawQuery(qry, new String[] { String.valueOf(merchnattxnNo) });

		for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
			int totalColumn = cursor.getColumnCount();
			JSONObject rowObject = new JSONObject();
			for (int i = 0; i < totalColumn; i++) {
				if (cursor.getColumnName(i) != null) {
					try {
						if (cursor.getString(i) != null) {
							Log.d("TAG_NAME", cursor.getColumnName(i));
							rowObject.put(cursor.getColumnName(i), cursor.getString(i));
						} else {
							rowObject.put(cursor.getColumnName(i), "");
						}
					} catch (Exception e) {
						e.printStackTrace();
						Log.d("TAG_NAME", e.getMessage());
						cursor.close();
						db.close();
					}
				}

			}
			jsonArray.put(rowObject);
		}
		cursor.close();
		Log.d("TAG_NAME", "rows=" + jsonArray.length());
		db.close();
		return jsonArray;
	}
	
	/**
	 * Method to delete the Transactions Table.
	 */
	public void dropTable()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// Removes the table itself rather than its rows. SQLiteOpenHelper does not rerun onCreate
		// for an existing database at the same version, so later statements on transactions find
		// no table; deleteTrans empties the table instead.
		db.execSQL("DROP TABLE "+TABLE_NAME);
		db.close();
		
	}

	public int numberOfRows() {
		SQLiteDatabase db = this.getReadableDatabase();
		// queryNumEntries runs a COUNT over the whole table, and this method leaves the handle
		// open.
		int numRows = (int) DatabaseUtils.queryNumEntries(db, TABLE_NAME);
		return numRows;
	}

	public void updateTransaction() {

	}
	
	

	/***
	 * Delete the records older than five days
	 */
	public void deletTranscation() throws Exception {
		SQLiteDatabase db = this.getWritableDatabase();
		// date('now','-5 day') gives a yyyy-MM-dd string for five days before now in UTC, which is
		// compared as text with insertDate. Because of <=, a row inserted exactly five days ago is
		// removed too. insertDate uses the device's default time zone, so near midnight the cutoff
		// can differ from local dates by one day.
		String sql = "DELETE FROM transactions WHERE insertDate <= date('now','-5 day')";
		db.execSQL(sql);
		db.close();
		
	}

	/**
	 * Update the transactions table on the basis of merchnatTxnNo with token
	 * recieved from server
	 * 
	 * @param token
	 * @param merchanttxnNo
	 */
	public void updateTokenTransaction(String token, String merchanttxnNo) {
		SQLiteDatabase db = this.getWritableDatabase();
		// The token is bound as a parameter rather than concatenated into the SQL. A null token is
		// stored as the text null by String.valueOf.
		String strSQL = "UPDATE " + TABLE_NAME + " SET token =? WHERE " + MERCHANTTXNNO + "= ? ";
		System.out.println("strSQL====" + strSQL);
		db.execSQL(strSQL, new Object[] { String.valueOf(token), String.valueOf(merchanttxnNo) });

		db.close();
	}

	/***
	 * Method use to update the Transaction with payhi server Responce
	 * 
	 * @param txnId
	 * @param responceCode
	 * @param txnStatus
	 * @param description
	 * @param merchantTxnNo
	 * @param paymentId
	 * @param paymentDateTime
	 */

	public void UpdateTransctionWithServerResp(String txnId, String responceCode, String txnStatus, String description,
			String merchantTxnNo, String paymentId, String paymentDateTime) {
		final String APP_PATH_SD_CARD = "/sdcard/Test/";
		SQLiteDatabase db = this.getWritableDatabase();

		// The eight placeholders are bound by position, so the value array below must keep this
		// order.
		String strSQL = "UPDATE " + TABLE_NAME + " SET " + RESPONSECODE + "=?," + RESPDESCRIPTION
				+ "=?," + POGOTXNSTATUS + "=?," + TXNSTATUS + "=?,"
				+ PAYMENTID + "=?," + PAYMENTDATETIME + "=?,"
				+ TXNID + "=? WHERE " +MERCHANTTXNNO + "= ? ";

		System.out.println("strSQL====" + strSQL);
		// txnStatus is bound twice, which fills both pogoTxnStatus and txnStatus with the same
		// value.
		db.execSQL(strSQL, new Object[] { String.valueOf(responceCode), String.valueOf(description),
				String.valueOf(txnStatus), String.valueOf(txnStatus), String.valueOf(paymentId),
				String.valueOf(paymentDateTime), String.valueOf(txnId), String.valueOf(merchantTxnNo) });
		db.close();
		System.out.println("Updated====");

	}
	

	/***
	 * Method use to update the Transaction with payhi server Responce
	 * 
	 * @param txnId
	 * @param responceCode
	 * @param txnStatus
	 * @param description
	 * @param merchantTxnNo
	 * @param paymentId
	 * @param paymentDateTime
	 */

	public void UpdateTransctionWithServerRespAadhaar (String txnId, String responceCode, String txnStatus, String description,
			String merchantTxnNo, String paymentId, String paymentDateTime) {
		final String APP_PATH_SD_CARD = "/sdcard/Test/";
		SQLiteDatabase db = this.getWritableDatabase();

		// Same update as UpdateTransctionWithServerResp, except that pogoTxnStatus is not set.
		// Seven values are bound, and that column keeps whatever insertTransaction stored.
		String strSQL = "UPDATE " + TABLE_NAME + " SET " + RESPONSECODE + "=?," + RESPDESCRIPTION
				+ "=?," 
				+ TXNSTATUS + "=?,"
				+ PAYMENTID + "=?," + PAYMENTDATETIME + "=?,"
				+ TXNID + "=? WHERE " +MERCHANTTXNNO + "= ? ";

		System.out.println("strSQL====" + strSQL);
		Utility.saveDataToFile("db query string", APP_PATH_SD_CARD, strSQL);
		db.execSQL(strSQL, new Object[] { String.valueOf(responceCode), String.valueOf(description),
				String.valueOf(txnStatus), String.valueOf(paymentId), String.valueOf(paymentDateTime),
				String.valueOf(txnId), String.valueOf(merchantTxnNo) });
		db.close();
		Utility.saveDataToFile("db stat", APP_PATH_SD_CARD, "Updated");

	}

	/***
	 * Method to get the token from transaction table on the basis of
	 * Merchanttxn
	 * 
	 * @param merchantTxnNo
	 */
	public String getTokenFromMerchantTxn(String merchantTxnNo) {
		String token = "";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		db = this.getReadableDatabase();
		String qry = "Select token from transactions WHERE orderID= ? ";
		System.out.println(" qry====" + qry);

		cursor = db.rawQuery(qry, new String[] { String.valueOf(merchantTxnNo) });
		// When several rows share the orderID, each pass overwrites token, so the last row read
		// wins. No match returns the empty string, and a NULL token column returns null.
		if (cursor.moveToFirst()) {
			do {
				token = cursor.getString(0);

			} while (cursor.moveToNext());
		}
		cursor.close();

		db.close();
		return token;

	}
	
	/***
	 * Delete all the records
	 */
	public void deleteTrans() {
		SQLiteDatabase db = this.getWritableDatabase();
		// Empties the table but keeps it, unlike dropTable.
		String sql = "DELETE FROM transactions ";
		db.execSQL(sql);
		db.close();
		
		
	}
}
