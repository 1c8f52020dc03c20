/*
 * Creates and opens the app's SQLite database through SQLiteOpenHelper. On a fresh database,
 * onCreate builds the Clients, Invoice, Logs, Profile and Setting tables and inserts one default
 * Setting row. Every table has an autoincrement uuid key plus accessDate and sync_status columns,
 * and most link to a parent row through a uid column.
 */
package com.example.hourskeep.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

	
	//数据库名
	private static final String DATABASE_NAME = "HoursKeeper.db";
	//版本号
	private static final int DATABASE_VERSION = 1;	

	/**
	 * Lets the caller pick the file name, cursor factory and version instead of the fixed defaults
	 * used by the single-argument constructor.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public DBHelper(Context context) {
		//CursorFactory设置为null,使用默认值
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	//创建表
	private static final String CREATE_TABLE_CLIENTS = "CREATE TABLE  Clients("
			+ "uuid\tINTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "accessDate DATETIME,"
			+ "address TEXT,"
			+ "beginTime DATETIME DEFAULT CURRENT_TIMESTAMP,"
			+ "clientName TEXT,"
			+ "color TEXT,"
			+ "dailyOverFirstHour TEXT,"
			+ "dailyOverFirstTax TEXT,"
			+ "dailyOverSecondHour TEXT,"
			+ "dailyOverSecondTax TEXT,"
			+ "email TEXT,"
			+ "endtime DATETIME,"
			+ "fax TEXT,"
			+ "isTaxableOn BOOLEAN,"
			+ "parentUid INTEGER,"
			+ "payPeriodDate DATETIME,"
			+ "payPeriodNum1 INTEGER,"
			+ "payPeriodNum2 INTEGER,"
			+ "payPeriodStly INTEGER,"
			+ "sync_status INTEGER,"
			+ "phone TEXT,"
			+ "ratePerHour FLOAT,"
			+ "taxRate FLOAT,"
			+ "timeRoundTo TEXT,"
			+ "website TEXT,"
			+ "weeklyOverFirstHour TEXT,"
			+ "weeklyOverFirstTax TEXT,"
			+ "weeklyOverSecondHour TEXT," 
			+ "weeklyOverSecondTax TEXT)" ;

	/**
	 * Money and totals are mostly TEXT columns, with only balanceDue stored as FLOAT, so
	 * arithmetic on the others needs parsing in code.
	 */
	private static final String CREATE_TABLE_INVOICE = "CREATE TABLE  Invoice("
			+ "uuid INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "balanceDue FLOAT,"
			+ "accessDate DATETIME,"
			+ "sync_status INTEGER,"
			+ "credit TEXT,"
			+ "discout TEXT,"
			+ "dueDate DATETIME,"
			+ "fromDate DATETIME,"
			+ "invoiceNO TEXT,"
			+ "message TEXT,"
			+ "paidDue TEXT,"
			+ "parentUid INTEGER,"
			+ "status BOOLEAN,"
			+ "subtotal TEXT,"
			+ "tax TEXT,"
			+ "terms TEXT,"
			+ "title TEXT,"
			+ "toDate DATETIME,"
			+ "toTalDue TEXT)" ;

	/**
	 * startTime defaults to CURRENT_TIMESTAMP, so an insert that leaves it out gets SQLite's
	 * current UTC time as text. client_Uid and invoice_Uid hold the uuid of the related Clients
	 * and Invoice rows.
	 */
	private static final String CREATE_TABLE_LOGS = "CREATE TABLE  Logs("
			+ "uuid INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "accessDate DATETIME,"
			+ "sync_status INTEGER,"
			+ "client_Uid INTEGER,"
			+ "endTime DATETIME,"
			+ "startTime DATETIME DEFAULT CURRENT_TIMESTAMP,"
			+ "finalMoney TEXT,"
			+ "invoice_Uid INTEGER,"
			+ "isAlreadyFinish BOOLEAN,"
			+ "isInvoice BOOLEAN,"
			+ "isNowTimeOn BOOLEAN,"
			+ "isOverTime BOOLEAN,"
			+ "isPaid BOOLEAN,"
			+ "notes TEXT,"
			+ "ratePerHour TEXT,"
			+ "taxMoney TEXT,"
			+ "totalMoney TEXT,"
			+ "worked TEXT)" ;
	
	private static final String CREATE_TABLE_PROFILE = "CREATE TABLE  Profile("
			+ "uuid INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "accessDate DATETIME,"
			+ "sync_status INTEGER,"
			+ "city TEXT,"
			+ "company TEXT,"
			+ "email TEXT,"
			+ "fax TEXT,"
			+ "name TEXT,"
			+ "parentUid INTEGER,"
			+ "phone TEXT,"
			+ "state TEXT,"
			+ "street TEXT,"
			+ "zip TEXT)" ;
	
	private static final String CREATE_TABLE_SETTING = "CREATE TABLE  Setting("
			+ "uuid INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "accessDate DATETIME,"
			+ "sync_status INTEGER,"
			+ "currency TEXT,"
			+ "isBadgeON BOOLEAN,"
			+ "isPasscodeOn BOOLEAN,"
			+ "parentUid INTEGER,"
			+ "passcode TEXT)" ;
	

	/**
	 * SQLiteOpenHelper calls this only when the database file does not exist yet, so these plain
	 * CREATE TABLE statements run once per install. Adding a table later needs a higher version
	 * and upgrade code instead.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表（可以创建多个）      
		db.execSQL(CREATE_TABLE_CLIENTS);
		Log.i("uiuiuiui", "创建客户");
		db.execSQL(CREATE_TABLE_INVOICE);
		Log.i("uiuiuiui", "创建发票");
		db.execSQL(CREATE_TABLE_LOGS);
		Log.i("uiuiuiui", "创建明细");
		db.execSQL(CREATE_TABLE_PROFILE);
		Log.i("uiuiuiui", "创建描述");
		db.execSQL(CREATE_TABLE_SETTING);
		Log.i("uiuiuiui", "创建设置");
		
		//插入数据
		db.execSQL("INSERT INTO Setting VALUES(null, null,null,?, ?, ?, ?, ?)", new Object[]{"$", false, false, 1, "0000"});
		Log.i("uiuiuiui", "添加setting");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
