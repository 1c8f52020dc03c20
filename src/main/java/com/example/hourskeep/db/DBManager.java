/*
 * Keeps clients, time log entries, invoices, a profile and settings in one SQLite database, and
 * turns rows into HashMap objects keyed by strings. Each manager opens a writable database in its
 * constructor and shares that one handle across all methods. Many methods close it through closDb
 * when they finish, so an instance usually serves one closing call unless the handle is reopened
 * from the helper, as deleteentry does. The flag field lets deleteentrybyid run several closing
 * helpers in a row without losing the handle. Methods returning lists give null rather than an
 * empty list when no rows match.
 */
package com.example.hourskeep.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.example.hourskeep.adapter.VeDate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DBManager {

	/**
	 * Palette for getallclients, picked by each row's position in the query result rather than by
	 * any stored value. It has 27 entries, so the 28th client (index 27) wraps back to the first
	 * color.
	 */
	private static final String DEFAULT_ITEMS_COLORS[] = { "#6A5ACD",
			"#20B2AA", "#FFFF00", "#00BFFF", "#CD5C5C", "#8B658B", "#CD853F",
			"#006400", "#FF4500", "#D8BFD8", "#4876FF", "#FF00FF", "#FF83FA",
			"#0000FF", "#363636", "#FFDAB9", "#90EE90", "#8B008B", "#00BFFF",
			"#FFFF00", "#00FF00", "#006400", "#00FFFF", "#00FFFF", "#668B8B",
			"#000080", "#008B8B", };
	/**
	 * Kept so that a closed handle can be replaced with help.getWritableDatabase(), which
	 * deleteentry does between deletions.
	 */
	private DBHelper help;
	/**
	 * While true, closDb really closes the handle. deleteentrybyid clears it so that the helpers
	 * it calls leave the handle open. The field is public, so callers can change it too.
	 */
	public boolean flag = true;
	/**
	 * Shared by every query and update in this class. Once it is closed, calls on it fail until it
	 * is replaced from help.
	 */
	private SQLiteDatabase db;

	/**
	 * Because the handle is opened here, each new DBManager starts with a live handle even if an
	 * earlier instance closed its own.
	 */
	public DBManager(Context context) {
		help = new DBHelper(context);
		db = help.getWritableDatabase();
	}

	/**
	 * Closes only while flag is true. Any exception from close is caught and dropped, so a
	 * repeated call raises nothing to the caller.
	 */
	public void closDb() {
		try {
			if (flag) {
				db.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the uuid of the first Setting row, or 0 when the table is empty.
	 */
	public int getSettingid() {
		Cursor c = db.rawQuery("SELECT * FROM Setting", null);
		int settingid = 0;
		// A fresh cursor sits before the first row, and isAfterLast reports true at that point
		// only for an empty result. This branch therefore means at least one row exists.
		if (!c.isAfterLast()) {
			c.moveToNext();
			settingid = c.getInt(c.getColumnIndex("uuid"));
			c.close();
		} else {
			c.close();
		}
		return settingid;
	}

	// 查询
	public Map<String, Object> selectclient(int uid) {
		// Expects a client with this uuid. The cursor is moved once and read without a check, so
		// an unknown uuid makes the first getString call throw.
		Cursor c = db.query("Clients", null, "uuid=?", new String[] { uid + "" },
				null, null, null);
		Map<String, Object> map = null;
		c.moveToNext();

		// 将查询到的信息封装到Map集合
		map = new HashMap<String, Object>();
		// Values are copied as text straight from the row, with map keys equal to the column
		// names.
		map.put("address", c.getString(c.getColumnIndex("address")));
		map.put("clientName", c.getString(c.getColumnIndex("clientName")));
		map.put("dailyOverFirstHour",
				c.getString(c.getColumnIndex("dailyOverFirstHour")));
		map.put("dailyOverFirstTax",
				c.getString(c.getColumnIndex("dailyOverFirstTax")));
		map.put("dailyOverSecondHour",
				c.getString(c.getColumnIndex("dailyOverSecondHour")));
		map.put("dailyOverSecondTax",
				c.getString(c.getColumnIndex("dailyOverSecondTax")));
		map.put("email", c.getString(c.getColumnIndex("email")));
		map.put("fax", c.getString(c.getColumnIndex("fax")));
		map.put("phone", c.getString(c.getColumnIndex("phone")));
		map.put("ratePerHour", c.getString(c.getColumnIndex("ratePerHour")));
		map.put("timeRoundTo", c.getString(c.getColumnIndex("timeRoundTo")));
		map.put("weeklyOverFirstHour",
				c.getString(c.getColumnIndex("weeklyOverFirstHour")));
		map.put("weeklyOverFirstTax",
				c.getString(c.getColumnIndex("weeklyOverFirstTax")));
		map.put("weeklyOverSecondHour",
				c.getString(c.getColumnIndex("weeklyOverSecondHour")));
		map.put("weeklyOverSecondTax",
				c.getString(c.getColumnIndex("weeklyOverSecondTax")));
		map.put("website", c.getString(c.getColumnIndex("website")));
		// getColumnIndex gives -1 for a column the table lacks, and reading index -1 throws. A
		// table without the pay period columns therefore lands in the catch.
		try {
			map.put("payPeriodStly",
					c.getString(c.getColumnIndex("payPeriodStly")));
			map.put("payPeriodNum2",
					c.getString(c.getColumnIndex("payPeriodNum2")));
			map.put("payPeriodNum1",
					c.getString(c.getColumnIndex("payPeriodNum1")));
			map.put("payPeriodDate",
					c.getString(c.getColumnIndex("payPeriodDate")));
		} catch (Exception e) {
			// The defaults go in as Integer objects plus a VeDate.getStringDate string, while the
			// normal path stores Strings, so readers should call toString() instead of casting.
			// The catch overwrites all four keys even if some were read before the failure.
			map.put("payPeriodStly", 1);
			map.put("payPeriodNum2", 31);
			map.put("payPeriodNum1", 1);
			map.put("payPeriodDate", VeDate.getStringDate());
		}
		// After this call the handle is closed (while flag is true), so later queries on this
		// instance need a reopened handle.
		closDb();
		c.close();
		// 以map形式返回查询效果
		return map;
	}

	/**
	 * Leaves the handle open, which lets getentriesbytimes call this once per row while its own
	 * cursor is still being read. Expects the uuid to exist.
	 */
	public String selectclientname(int uid) {
		Cursor c = db.query("Clients", null, "uuid=?", new String[] { uid + "" },
				null, null, null);
		String name = "";
		c.moveToNext();
		name = c.getString(c.getColumnIndex("clientName"));
		c.close();
		return name;
	}

	/**
	 * Matches the exact name. If several clients share a name, the first row returned wins, and an
	 * unknown name makes the read throw. The uuid is read as text and then parsed.
	 */
	public int selectclientid(String name) {
		Cursor c = db.query("Clients", null, "clientName=?",
				new String[] { name }, null, null, null);
		int uuid = 0;
		c.moveToNext();
		uuid = Integer.parseInt(c.getString(c.getColumnIndex("uuid")));
		c.close();
		return uuid;
	}

	/**
	 * Returns true when a client with a different uuid already uses this name. Pass the client's
	 * own uuid when editing so its row is ignored, or 0 when creating, which compares against
	 * every row whose uuid is not 0. An exception while moving the cursor reads as false. Closes
	 * the handle.
	 */
	public boolean selectclient(String name, int id) {
		Cursor c = db.query("Clients", null, "clientName=? and uuid!=?",
				new String[] { name, id + "" }, null, null, null);
		boolean b = false;
		try {
			b = c.moveToNext();
		} catch (Exception e) {
		}
		c.close();
		closDb();
		return b;
	}

	// 插入或更新
	public void addClient(ContentValues values, int uid) {
		// A uid of 0 means a new client and inserts. Any other uid updates that row, and changes
		// nothing if no such row exists.
		if (uid == 0) {
			db.insert("Clients", null, values);
		} else {
			db.update("Clients", values, "uuid=?", new String[] { uid + "" });
		}
		closDb();
	}

	public ArrayList<Map<String, Object>> selectOfftimeClients() {
		ArrayList<Map<String, Object>> list = null;
		// The subquery collects every client referenced by a running log (isNowTimeOn=1), so a
		// client appears here only when none of its logs is running. If any running log has a NULL
		// client_Uid, NOT IN matches no row and the method returns null.
		String sql = "select * from Clients where uuid not in(select client_Uid from Logs where isNowTimeOn=1)";
		Cursor c = db.rawQuery(sql, null);
		// 移动光标到第一个元素
		c.moveToNext();

		// 将所有结果封装的map集合放到list集合中
		while (!c.isAfterLast()) {
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			// 将查询到的信息封装到Map集合
			int id = c.getInt(c.getColumnIndex("uuid"));
			String name = c.getString(c.getColumnIndex("clientName"));
			// ratePerHour is read as a float here, while selectclient returns it as text. The keys
			// in this map also differ from the column names: id, name, rate and timeroundto.
			float rate = c.getFloat(c.getColumnIndex("ratePerHour"));
			String roundtimeto = c.getString(c.getColumnIndex("timeRoundTo"));
			String dailyOverFirstHour = c.getString(c
					.getColumnIndex("dailyOverFirstHour"));
			String dailyOverFirstTax = c.getString(c
					.getColumnIndex("dailyOverFirstTax"));
			String dailyOverSecondHour = c.getString(c
					.getColumnIndex("dailyOverSecondHour"));
			String dailyOverSecondTax = c.getString(c
					.getColumnIndex("dailyOverSecondTax"));
			String weeklyOverFirstHour = c.getString(c
					.getColumnIndex("weeklyOverFirstHour"));
			String weeklyOverFirstTax = c.getString(c
					.getColumnIndex("weeklyOverFirstTax"));
			String weeklyOverSecondHour = c.getString(c
					.getColumnIndex("weeklyOverSecondHour"));
			String weeklyOverSecondTax = c.getString(c
					.getColumnIndex("weeklyOverSecondTax"));

			map.put("dailyOverFirstHour", dailyOverFirstHour);
			map.put("dailyOverFirstTax", dailyOverFirstTax);
			map.put("dailyOverSecondHour", dailyOverSecondHour);
			map.put("dailyOverSecondTax", dailyOverSecondTax);
			map.put("weeklyOverFirstHour", weeklyOverFirstHour);
			map.put("weeklyOverFirstTax", weeklyOverFirstTax);
			map.put("weeklyOverSecondHour", weeklyOverSecondHour);
			map.put("weeklyOverSecondTax", weeklyOverSecondTax);
			map.put("id", id);
			map.put("name", name);
			map.put("rate", rate);
			map.put("timeroundto", roundtimeto);
			list.add(map);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	public ArrayList<Map<String, Object>> selectOntimeClients() {
		ArrayList<Map<String, Object>> list = null;
		// Inner join on the log's client_Uid, giving one row per running log. A client with two
		// running logs appears twice, and a running log whose client no longer exists does not
		// appear.
		String sql = "select Clients.timeRoundTo,Clients.uuid,Clients.clientName,Logs.startTime,Clients.ratePerHour,Clients.dailyOverFirstHour,Clients.dailyOverFirstTax,Clients.dailyOverSecondHour,Clients.dailyOverSecondTax,Clients.weeklyOverFirstHour,Clients.weeklyOverFirstTax,Clients.weeklyOverSecondHour,Clients.weeklyOverSecondTax from Clients,Logs where Logs.isNowTimeOn=1 and Clients.uuid=Logs.client_Uid";
		Cursor c = db.rawQuery(sql, null);
		// 移动光标到第一个元素

		c.moveToNext();
		// 将所有结果封装的map集合放到list集合中
		while (!c.isAfterLast()) {
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			// 将查询到的信息封装到Map集合
			int id = c.getInt(c.getColumnIndex("uuid"));
			String name = c.getString(c.getColumnIndex("clientName"));
			float rate = c.getFloat(c.getColumnIndex("ratePerHour"));
			String date = c.getString(c.getColumnIndex("startTime"));
			String timeroundto = c.getString(c.getColumnIndex("timeRoundTo"));
			String dailyOverFirstHour = c.getString(c
					.getColumnIndex("dailyOverFirstHour"));
			String dailyOverFirstTax = c.getString(c
					.getColumnIndex("dailyOverFirstTax"));
			String dailyOverSecondHour = c.getString(c
					.getColumnIndex("dailyOverSecondHour"));
			String dailyOverSecondTax = c.getString(c
					.getColumnIndex("dailyOverSecondTax"));
			String weeklyOverFirstHour = c.getString(c
					.getColumnIndex("weeklyOverFirstHour"));
			String weeklyOverFirstTax = c.getString(c
					.getColumnIndex("weeklyOverFirstTax"));
			String weeklyOverSecondHour = c.getString(c
					.getColumnIndex("weeklyOverSecondHour"));
			String weeklyOverSecondTax = c.getString(c
					.getColumnIndex("weeklyOverSecondTax"));
			map.put("dailyOverFirstHour", dailyOverFirstHour);
			map.put("dailyOverFirstTax", dailyOverFirstTax);
			map.put("dailyOverSecondHour", dailyOverSecondHour);
			map.put("dailyOverSecondTax", dailyOverSecondTax);
			map.put("weeklyOverFirstHour", weeklyOverFirstHour);
			map.put("weeklyOverFirstTax", weeklyOverFirstTax);
			map.put("weeklyOverSecondHour", weeklyOverSecondHour);
			map.put("weeklyOverSecondTax", weeklyOverSecondTax);
			map.put("id", id);
			map.put("name", name);
			map.put("rate", rate);
			map.put("date", date);
			map.put("timeroundto", timeroundto);
			// workedtime and totalmoney start as an empty string and "0". Nothing in this method
			// derives them from startTime.
			map.put("workedtime", "");
			map.put("totalmoney", "0");
			list.add(map);
			c.moveToNext();
		}
		c.close();
		return list;
	}

	/**
	 * The cursor is never moved, and isAfterLast on a fresh cursor is true only for an empty
	 * result. The method therefore returns true exactly when at least one client row exists.
	 * Closes the handle.
	 */
	public boolean hasClients() {
		Cursor c = db.query("Clients", null, null, null, null, null, null);
		boolean b = c.isAfterLast();
		closDb();
		c.close();
		return !b;
	}

	public ArrayList<Map<String, Object>> getentries(int id) {
		ArrayList<Map<String, Object>> list = null;
		// Lists only finished logs (isNowTimeOn=0), newest first, ordered by startTime as SQLite
		// compares the stored values. The handle stays open.
		Cursor c = db.query("Logs", null, "client_Uid=? and isNowTimeOn=0",
				new String[] { id + "" }, null, null, "startTime desc");
		while (c.moveToNext()) {
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
			}
			int uid = c.getInt(c.getColumnIndex("uuid"));
			int clientid = c.getInt(c.getColumnIndex("client_Uid"));
			String sincetime = c.getString(c.getColumnIndex("startTime"));
			String worked = c.getString(c.getColumnIndex("worked"));
			int ispaid = c.getInt(c.getColumnIndex("isPaid"));
			int isovertime = c.getInt(c.getColumnIndex("isOverTime"));
			String totalmoney = c.getString(c.getColumnIndex("totalMoney"));
			String rateperhour = c.getString(c.getColumnIndex("ratePerHour"));
			// 将查询到的信息封装到Map集合
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("isOverTime", isovertime);
			map.put("uid", uid);
			map.put("id", clientid);
			// The key date carries the worked column, not a calendar date. The map keeps uid for
			// the log and id for its client.
			map.put("date", worked);
			map.put("ispaid", ispaid);
			map.put("isinvoice", c.getInt(c.getColumnIndex("isInvoice")));
			// invoice_Uid is used only when isInvoice is 1. Otherwise isinvoiceid is forced to 0.
			if (c.getInt(c.getColumnIndex("isInvoice")) == 1) {
				map.put("isinvoiceid", c.getInt(c.getColumnIndex("invoice_Uid")));
			} else {
				map.put("isinvoiceid", 0);
			}
			map.put("totalmoney", totalmoney);
			map.put("startTime", sincetime);
			map.put("endTime", c.getString(c.getColumnIndex("endTime")));
			map.put("ratePerHour", rateperhour);
			map.put("isselect", 0);
			list.add(map);
		}
		c.close();
		return list;
	}

	public ArrayList<Map<String, Object>> getnotinvoiceentries(int id) {
		ArrayList<Map<String, Object>> list = null;
		// Uses the same filter as getentries plus isInvoice=0, so these are the finished logs not
		// yet on an invoice. Each map has fewer keys: no endTime, isinvoice or isinvoiceid.
		Cursor c = db.query("Logs", null,
				"client_Uid=? and isNowTimeOn=0 and isInvoice=0",
				new String[] { id + "" }, null, null, "startTime desc");
		while (c.moveToNext()) {
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
			}
			int uid = c.getInt(c.getColumnIndex("uuid"));
			int clientid = c.getInt(c.getColumnIndex("client_Uid"));
			String sincetime = c.getString(c.getColumnIndex("startTime"));
			String worked = c.getString(c.getColumnIndex("worked"));
			int ispaid = c.getInt(c.getColumnIndex("isPaid"));
			int isovertime = c.getInt(c.getColumnIndex("isOverTime"));
			String totalmoney = c.getString(c.getColumnIndex("totalMoney"));
			String rateperhour = c.getString(c.getColumnIndex("ratePerHour"));
			// 将查询到的信息封装到Map集合
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("isOverTime", isovertime);
			map.put("uid", uid);
			map.put("id", clientid);
			map.put("date", worked);
			map.put("ispaid", ispaid);
			map.put("totalmoney", totalmoney);
			map.put("startTime", sincetime);
			map.put("ratePerHour", rateperhour);
			map.put("isselect", 0);
			list.add(map);
		}
		c.close();
		return list;
	}

	public ArrayList<Map<String, Object>> getinvoiceentries(int id) {
		ArrayList<Map<String, Object>> list = null;
		// Selects by invoice rather than by client, so entries from any client linked to this
		// invoice come back. Unlike the other entry lists, the log id sits under the key uuid,
		// which deleteentrybyid reads.
		Cursor c = db.query("Logs", null,
				" isNowTimeOn=0 and isInvoice=1 and invoice_Uid=?",
				new String[] { id + "" }, null, null, "startTime desc");
		while (c.moveToNext()) {
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
			}
			int uid = c.getInt(c.getColumnIndex("uuid"));
			int clientid = c.getInt(c.getColumnIndex("client_Uid"));
			String sincetime = c.getString(c.getColumnIndex("startTime"));
			String worked = c.getString(c.getColumnIndex("worked"));
			int ispaid = c.getInt(c.getColumnIndex("isPaid"));
			int isovertime = c.getInt(c.getColumnIndex("isOverTime"));
			String totalmoney = c.getString(c.getColumnIndex("totalMoney"));
			String rateperhour = c.getString(c.getColumnIndex("ratePerHour"));
			// 将查询到的信息封装到Map集合
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("isOverTime", isovertime);
			map.put("uuid", uid);
			map.put("id", clientid);
			map.put("date", worked);
			map.put("ispaid", ispaid);
			map.put("totalmoney", totalmoney);
			map.put("startTime", sincetime);
			map.put("ratePerHour", rateperhour);
			map.put("isselect", 0);
			list.add(map);
		}
		// Closes the handle unless flag is false, which is how deleteentrybyid keeps it open while
		// it recalculates the invoice.
		closDb();
		c.close();
		return list;
	}

	/**
	 * Writes defaults into the caller's ContentValues before inserting: finalMoney "00:00", and
	 * isPaid and isInvoice false. SQLite stores those booleans as 0, so filters such as
	 * isInvoice=0 match the new entry.
	 */
	public void createntry(ContentValues values) {
		values.put("finalMoney", "00:00");
		values.put("isPaid", false);
		values.put("isInvoice", false);
		db.insert("Logs", null, values);
		closDb();
	}

	public void saveentry(ContentValues values, int id) {
		values.put("finalMoney", "00:00");
		values.put("isPaid", false);
		values.put("isInvoice", false);
		// Updates every running log of this client, not a single row by uuid, and resets the paid
		// and invoice flags along with the caller's values.
		db.update("Logs", values, "client_Uid=? and isNowTimeOn=1",
				new String[] { id + "" });
		closDb();
	}

	public void deleteontimeentry(int id) {
		// Removes only this client's running logs; its finished entries are kept.
		db.delete("Logs", "client_Uid=? and isNowTimeOn=1",
				new String[] { id + "" });
		closDb();
	}

	public void deleteentry(int id) {
		// getentries returns only finished entries, so this client's running logs stay. getentries
		// leaves the handle open, but each deleteentrybyid call closes it at the end.
		ArrayList<Map<String, Object>> lists = getentries(id);
		if (lists != null) {
			for (int i = 0; i < lists.size(); i++) {
				// The previous deleteentrybyid closed the handle, so an open one is taken from the
				// helper before every deletion.
				db = help.getWritableDatabase();
				deleteentrybyid(Integer.parseInt(lists.get(i).get("uid")
						.toString()));
			}
		}
		// Leaves this manager with an open handle after the last deletion.
		db = help.getWritableDatabase();
	}

	public void deleteClients(int id) {
		// Deletes only the client row; its logs and invoices are left in place.
		db.delete("Clients", "uuid=?", new String[] { id + "" });
		closDb();
	}

	/**
	 * Runs with flag cleared so the nested getentry, getinvoice and getinvoiceentries calls skip
	 * closing the shared database; flag is set back and the database closed on both ways out.
	 */
	public void deleteentrybyid(int id) {
		flag = false;
		// The entry is read before the delete so its invoice link is still known. getentry returns
		// null for an unknown uuid, and the toString calls below then throw.
		Map<String, Object> entry = getentry(id);
		db.delete("Logs", "uuid=?", new String[] { id + "" });
		int invoiced = Integer.valueOf(entry.get("isInvoice").toString());
		int invoicedid = Integer.valueOf(entry.get("invoice_Uid").toString());
		// Deleting an invoiced entry forces the invoice totals to be recomputed from the entries
		// that remain. Deleting an entry that is on no invoice needs nothing more.
		if (invoiced == 1) {
			Map<String, Object> map = getinvoice("", invoicedid);
			float subtotal = Float.valueOf(map.get("subtotal").toString());
			float balanceDue = Float.valueOf(map.get("balanceDue").toString());
			float discout = Float.valueOf(map.get("discout").toString());
			float paidDue = Float.valueOf(map.get("paidDue").toString());
			float tax = Float.valueOf(map.get("tax").toString());
			float toTalDue = Float.valueOf(map.get("toTalDue").toString());
			// This runs after the delete, so the list holds only the invoice's remaining entries
			// and is null when the deleted entry was the last one.
			ArrayList<Map<String, Object>> list = getinvoiceentries(invoicedid);
			// subtotal is rebuilt as the sum of the remaining entries' totalmoney, while discout,
			// tax and paidDue keep their stored values. Example: remaining entries of 40 and 20
			// give a subtotal of 60.
			subtotal = 0;
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					subtotal += Float.valueOf(list.get(i).get("totalmoney")
							.toString());
				}
				// The stored tax is a rate, as the invoice screen keeps it. Example: subtotal 60,
				// tax 0.1, discout 5 gives 60 * 1.1 - 5 = 61; with paidDue 20 the balance is 41.
				toTalDue = subtotal * (1 + tax) - discout;
				balanceDue = toTalDue - paidDue;

				// Negative results are clamped to 0 only after balanceDue has been derived, so an
				// overpayment shows a zero balance, not a credit. Example: toTalDue 15 and paidDue
				// 20 give a balance of -5, which is stored as 0.
				if (toTalDue < 0) {
					toTalDue = 0;
				}
				if (balanceDue < 0) {
					balanceDue = 0;
				}
				ContentValues value = new ContentValues();
				value.put("balanceDue", VeDate.floatpoint2str(balanceDue));
				value.put("discout", VeDate.floatpoint2str(discout));
				value.put("paidDue", VeDate.floatpoint2str(paidDue));
				value.put("subtotal", VeDate.floatpoint2str(subtotal));
				value.put("toTalDue", VeDate.floatpoint2str(toTalDue));
				// updateinvoice would normally close the handle, but flag is still false here, so
				// the loop below can keep writing.
				updateinvoice(value, invoicedid);
				ContentValues entryvalue = new ContentValues();
				// All remaining entries of the invoice take one paid state: paid once the balance
				// reaches 0, unpaid otherwise.
				if (balanceDue == 0) {
					entryvalue.put("isPaid", true);
				} else {
					entryvalue.put("isPaid", false);
				}
				for (int i = 0; i < list.size(); i++) {
					invoiceupdateentry(entryvalue,
							Integer.valueOf(list.get(i).get("uuid").toString()));
				}
			} else {
				// 发票已无条目：删除发票及其PDF文件
				Map<String, Object> m = getinvoice("", invoicedid);
				deleteinvoice(invoicedid);
				File file = new File(Environment.getExternalStorageDirectory()
						.getPath()
						+ File.separator
						+ "hello"
						+ File.separator
						+ m.get("title").toString()
						+ m.get("invoiceNO").toString() + ".pdf");
				if (file.exists()) {
					file.delete();
				}
				flag = true;
				closDb();
				return;
			}
		}
		flag = true;
		closDb();
	}

	public Map<String, Object> getentry(int uuid) {
		// Returns null for an unknown uuid. closDb runs only when a row is found, so a miss leaves
		// the handle open.
		Cursor c = db.query("Logs", null, " uuid=?",
				new String[] { uuid + "" }, null, null, "startTime desc");
		Map<String, Object> map = null;
		if (c.moveToNext()) {
			int uid = c.getInt(c.getColumnIndex("uuid"));
			int clientid = c.getInt(c.getColumnIndex("client_Uid"));
			String sincetime = c.getString(c.getColumnIndex("startTime"));
			String endtime = c.getString(c.getColumnIndex("endTime"));
			String worked = c.getString(c.getColumnIndex("worked"));
			int ispaid = c.getInt(c.getColumnIndex("isPaid"));
			String totalmoney = c.getString(c.getColumnIndex("totalMoney"));
			// finalMoney comes back under the key breaktime; createntry and saveentry seed it with
			// "00:00".
			String breaktime = c.getString(c.getColumnIndex("finalMoney"));
			int isInvoice = c.getInt(c.getColumnIndex("isInvoice"));
			// 将查询到的信息封装到Map集合
			map = new HashMap<String, Object>();
			map.put("uid", uid);
			map.put("id", clientid);
			map.put("date", worked);
			map.put("ispaid", ispaid);
			map.put("totalmoney", totalmoney);
			map.put("startTime", sincetime);
			map.put("ratePerHour", c.getString(c.getColumnIndex("ratePerHour")));
			map.put("endtime", endtime);
			map.put("breaktime", breaktime);
			map.put("isInvoice", isInvoice);
			map.put("notes", c.getString(c.getColumnIndex("notes")));
			if (isInvoice == 1) {
				map.put("invoice_Uid", c.getInt(c.getColumnIndex("invoice_Uid")));
			} else {
				map.put("invoice_Uid", 0);
			}
			closDb();
			c.close();
		} else {
			c.close();
		}

		// 以map形式返回查询效果
		return map;
	}

	public void updateentry(ContentValues values, int uuid) {
		// A uuid of 0 inserts a new entry with the paid and invoice flags cleared. An update keeps
		// whatever flags the caller's values hold.
		if (uuid == 0) {
			values.put("isPaid", false);
			values.put("isInvoice", false);
			db.insert("Logs", null, values);
		} else {
			db.update("Logs", values, "uuid=?", new String[] { uuid + "" });
		}
		closDb();
	}

	/**
	 * Does not close the handle, so deleteentrybyid can call it once for each remaining entry.
	 */
	public void invoiceupdateentry(ContentValues values, int uuid) {
		db.update("Logs", values, "uuid=?", new String[] { uuid + "" });
	}

	public void updateprofile(ContentValues values, int uuid) {
		// A uuid of 0 inserts a new profile row; any other uuid updates that row. Closes the
		// handle either way.
		if (uuid == 0) {
			db.insert("Profile", null, values);
		} else {
			db.update("Profile", values, "uuid=?", new String[] { uuid + "" });
		}
		closDb();
	}

	/**
	 * Reads only the first Profile row and returns null when there is none; getprofile returns
	 * placeholders in that case. Closes the handle either way.
	 */
	public Map<String, Object> getprofiles() {
		Cursor c = db.query("Profile", null, null, null, null, null, null);
		Map<String, Object> map = null;
		if (c.moveToNext()) {
			map = new HashMap<String, Object>();
			int id = c.getInt(c.getColumnIndex("uuid"));
			String name = c.getString(c.getColumnIndex("name"));
			String city = c.getString(c.getColumnIndex("city"));
			String company = c.getString(c.getColumnIndex("company"));
			String email = c.getString(c.getColumnIndex("email"));
			String fax = c.getString(c.getColumnIndex("fax"));
			String phone = c.getString(c.getColumnIndex("phone"));
			String street = c.getString(c.getColumnIndex("street"));
			String zip = c.getString(c.getColumnIndex("zip"));
			// 将查询到的信息封装到Map集合
			map.put("uid", id);
			map.put("name", name);
			map.put("city", city);
			map.put("company", company);
			map.put("email", email);
			map.put("fax", fax);
			map.put("phone", phone);
			map.put("street", street);
			map.put("zip", zip);
			map.put("state", c.getString(c.getColumnIndex("state")));
		}
		closDb();
		c.close();
		// 以map形式返回查询效果
		return map;
	}

	public Map<String, Object> getprofile() {
		Cursor c = db.query("Profile", null, null, null, null, null, null);
		Map<String, Object> map;
		if (c.moveToNext()) {
			map = new HashMap<String, Object>();
			int id = c.getInt(c.getColumnIndex("uuid"));
			String name = c.getString(c.getColumnIndex("name"));
			String city = c.getString(c.getColumnIndex("city"));
			String company = c.getString(c.getColumnIndex("company"));
			String email = c.getString(c.getColumnIndex("email"));
			String fax = c.getString(c.getColumnIndex("fax"));
			String phone = c.getString(c.getColumnIndex("phone"));
			String street = c.getString(c.getColumnIndex("street"));
			String zip = c.getString(c.getColumnIndex("zip"));
			// 将查询到的信息封装到Map集合
			map.put("uid", id);
			map.put("name", name);
			map.put("city", city);
			map.put("company", company);
			map.put("email", email);
			map.put("fax", fax);
			map.put("phone", phone);
			map.put("street", street);
			map.put("zip", zip);
			map.put("state", c.getString(c.getColumnIndex("state")));
		} else {
			// With no profile stored, every field is a single space and uid is the String "0",
			// unlike the Integer uid of a real row.
			map = new HashMap<String, Object>();
			map.put("uid", "0");
			map.put("name", " ");
			map.put("city", " ");
			map.put("company", " ");
			map.put("email", " ");
			map.put("fax", " ");
			map.put("phone", " ");
			map.put("street", " ");
			map.put("zip", " ");
			map.put("state", " ");
		}
		closDb();
		c.close();
		// 以map形式返回查询效果
		return map;
	}

	public boolean getentriesbytimes(String starttime, String endtime) {
		// Returns true when at least one finished entry starts inside the range, both ends
		// included. datetime(?) turns each argument into SQLite's YYYY-MM-DD HH:MM:SS text, and
		// startTime is compared with that text. An argument SQLite cannot parse becomes NULL, so
		// nothing matches. The handle stays open.
		Cursor c = db
				.query("Logs",
						null,
						"startTime >= datetime(?) and startTime <= datetime(?) and isNowTimeOn=0",
						new String[] { starttime, endtime }, null, null,
						"startTime desc");
		boolean found = false;
		try {
			found = c.moveToNext();
		} catch (Exception e) {
		}
		c.close();
		return found;
	}

	/**
	 * Earliest and latest startTime across all entries, or null when the table is empty.
	 */
	public String[] getentriesbytimes() {
		String[] str = null;
		// There is no isNowTimeOn filter, so running logs count too. With the ascending sort, the
		// first row is the earliest start and the last row the latest.
		Cursor c = db.query("Logs", null, null, null, null, null,
				"startTime asc");
		if (c.moveToNext()) {
			str = new String[2];
			str[0] = c.getString(c.getColumnIndex("startTime"));
			c.moveToLast();
			str[1] = c.getString(c.getColumnIndex("startTime"));
			c.close();
		} else {
			c.close();
		}
		return str;
	}

	public ArrayList<Map<String, Object>> getentriesbytimes(String starttime,
			String endtime, int clientid) {
		Cursor c;
		ArrayList<Map<String, Object>> list = null;
		// A clientid of 0 means all clients. The range is half-open: an entry whose startTime
		// equals endtime is left out, unlike in the two-argument and four-argument forms.
		if (clientid == 0) {
			c = db.query(
					"Logs",
					null,
					"startTime >= datetime(?) and startTime < datetime(?) and isNowTimeOn=0",
					new String[] { starttime, endtime }, null, null,
					"startTime desc");
		} else {
			c = db.query(
					"Logs",
					null,
					"startTime >= datetime(?) and startTime < datetime(?) and client_Uid=? and isNowTimeOn=0",
					new String[] { starttime, endtime, clientid + "" }, null,
					null, "startTime desc");
		}
		while (c.moveToNext()) {
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
			}
			int uid = c.getInt(c.getColumnIndex("uuid"));
			String sincetime = c.getString(c.getColumnIndex("startTime"));
			String end = c.getString(c.getColumnIndex("endTime"));
			String worked = c.getString(c.getColumnIndex("worked"));
			int ispaid = c.getInt(c.getColumnIndex("isPaid"));
			int isovertime = c.getInt(c.getColumnIndex("isOverTime"));
			String totalmoney = c.getString(c.getColumnIndex("totalMoney"));
			String rateperhour = c.getString(c.getColumnIndex("ratePerHour"));
			// 将查询到的信息封装到Map集合
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("isOverTime", isovertime);
			map.put("uid", uid);
			map.put("id", c.getInt(c.getColumnIndex("client_Uid")));
			map.put("date", worked);
			map.put("ispaid", ispaid);
			map.put("isinvoice", c.getInt(c.getColumnIndex("isInvoice")));
			map.put("totalmoney", totalmoney);
			map.put("startTime", sincetime);
			map.put("endTime", end);
			map.put("ratePerHour", rateperhour);
			// Several values appear twice under different keys and types: date and worked both
			// hold worked, totalmoney and totalMoney hold the same text, and isinvoice is an int
			// while isInvoice is text.
			map.put("worked", c.getString(c.getColumnIndex("worked")));
			map.put("totalMoney", c.getString(c.getColumnIndex("totalMoney")));
			map.put("isInvoice", c.getString(c.getColumnIndex("isInvoice")));
			// isInvoice is parsed from its text, and a NULL value makes Integer.valueOf throw.
			// When it is 1 the invoice id goes in as text; otherwise it goes in as Integer 0.
			if (Integer.valueOf((c.getString(c.getColumnIndex("isInvoice"))))==1) {
				map.put("isinvoiceid", c.getString(c.getColumnIndex("invoice_Uid")));
			}else{
				map.put("isinvoiceid", 0);
			}
			// selectclientname runs a second query per row while this cursor is still open, which
			// works because that method leaves the handle open. A row whose client no longer
			// exists makes it throw.
			map.put("clientname",
					selectclientname(c.getInt(c.getColumnIndex("client_Uid"))));
			list.add(map);
		}
		c.close();
		return list;
	}

	public ArrayList<Map<String, Object>> getentriesbytimes(String starttime,
			String endtime, int clientid, int id) {
		ArrayList<Map<String, Object>> list = null;
		Cursor c;
		// Same as the three-argument form except that the end is inclusive, the log with uuid id
		// is left out, and endTime is not put in the map. A clientid of 0 again means all clients.
		if (clientid == 0) {
			c = db.query("Logs", null,
					"startTime >= datetime(?) and startTime <= datetime(?) and isNowTimeOn=0 and uuid<>?",
					new String[] { starttime, endtime, id + "" }, null, null,
					"startTime desc");
		} else {
			c = db.query(
					"Logs",
					null,
					"startTime >= datetime(?) and startTime <= datetime(?) and client_Uid=? and isNowTimeOn=0 and uuid<>?",
					new String[] { starttime, endtime, clientid + "", id + "" },
					null, null, "startTime desc");
		}
		while (c.moveToNext()) {
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
			}
			int uid = c.getInt(c.getColumnIndex("uuid"));
			String sincetime = c.getString(c.getColumnIndex("startTime"));
			String worked = c.getString(c.getColumnIndex("worked"));
			int ispaid = c.getInt(c.getColumnIndex("isPaid"));
			int isovertime = c.getInt(c.getColumnIndex("isOverTime"));
			String totalmoney = c.getString(c.getColumnIndex("totalMoney"));
			String rateperhour = c.getString(c.getColumnIndex("ratePerHour"));
			// 将查询到的信息封装到Map集合
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("isOverTime", isovertime);
			map.put("uid", uid);
			map.put("id", c.getInt(c.getColumnIndex("client_Uid")));
			map.put("date", worked);
			map.put("ispaid", ispaid);
			map.put("isinvoice", c.getInt(c.getColumnIndex("isInvoice")));
			map.put("totalmoney", totalmoney);
			map.put("startTime", sincetime);
			map.put("ratePerHour", rateperhour);
			map.put("worked", c.getString(c.getColumnIndex("worked")));
			map.put("totalMoney", c.getString(c.getColumnIndex("totalMoney")));
			map.put("isInvoice", c.getString(c.getColumnIndex("isInvoice")));
			if (Integer.valueOf((c.getString(c.getColumnIndex("isInvoice"))))==1) {
				map.put("isinvoiceid", c.getString(c.getColumnIndex("invoice_Uid")));
			}else{
				map.put("isinvoiceid", 0);
			}
			map.put("clientname",
					selectclientname(c.getInt(c.getColumnIndex("client_Uid"))));
			list.add(map);
		}
		c.close();
		return list;
	}

	public void saveinvoice(ContentValues values) {
		// Leaves the handle open, unlike updateinvoice.
		db.insert("Invoice", null, values);
	}

	public void deleteinvoice(int id) {
		// Logs the id at error level under the tag asf, then deletes only the invoice row. The
		// handle stays open, so deleteentrybyid can keep using it.
		Log.e("asf", id + "");
		db.delete("Invoice", "uuid=?", new String[] { id + "" });
	}

	public void updateinvoice(ContentValues values, int id) {
		db.update("Invoice", values, "uuid=?", new String[] { id + "" });
		closDb();
	}

	/**
	 * Counts the invoice rows one by one and returns the count plus one. Example: 3 invoices give
	 * 4, and an empty table gives 1.
	 */
	public int hasinvoice() {
		Cursor c = db.query("Invoice", null, null, null, null, null, null);
		int count = 0;
		while (c.moveToNext()) {
			count = count + 1;
		}
		closDb();
		c.close();
		return count + 1;
	}

	public ArrayList<Map<String, Object>> getallclients() {
		Cursor c = db.query("Clients", null, null, null, null, null, null);
		ArrayList<Map<String, Object>> list = null;
		int i = 0;
		while (c.moveToNext()) {
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			// 将查询到的信息封装到Map集合
			map.put("id", c.getInt(c.getColumnIndex("uuid")));
			map.put("clientname", c.getString(c.getColumnIndex("clientName")));
			// i counts rows in query order, so a client's color can change when rows before it are
			// deleted.
			map.put("color", DEFAULT_ITEMS_COLORS[i % DEFAULT_ITEMS_COLORS.length]);
			map.put("address", c.getString(c.getColumnIndex("address")));
			map.put("timeround", c.getString(c.getColumnIndex("timeRoundTo")));
			map.put("dailyOverFirstHour",
					c.getString(c.getColumnIndex("dailyOverFirstHour")));
			map.put("dailyOverFirstTax",
					c.getString(c.getColumnIndex("dailyOverFirstTax")));
			map.put("dailyOverSecondHour",
					c.getString(c.getColumnIndex("dailyOverSecondHour")));
			map.put("dailyOverSecondTax",
					c.getString(c.getColumnIndex("dailyOverSecondTax")));
			map.put("email", c.getString(c.getColumnIndex("email")));
			map.put("fax", c.getString(c.getColumnIndex("fax")));
			map.put("phone", c.getString(c.getColumnIndex("phone")));
			map.put("ratePerHour", c.getString(c.getColumnIndex("ratePerHour")));
			map.put("website", c.getString(c.getColumnIndex("website")));
			map.put("weeklyOverFirstHour",
					c.getString(c.getColumnIndex("weeklyOverFirstHour")));
			map.put("weeklyOverFirstTax",
					c.getString(c.getColumnIndex("weeklyOverFirstTax")));
			map.put("weeklyOverSecondHour",
					c.getString(c.getColumnIndex("weeklyOverSecondHour")));
			map.put("weeklyOverSecondTax",
					c.getString(c.getColumnIndex("weeklyOverSecondTax")));
			// Uses the same fallback as selectclient when the pay period columns are missing.
			try {
				map.put("payPeriodStly",
						c.getString(c.getColumnIndex("payPeriodStly")));
				map.put("payPeriodNum2",
						c.getString(c.getColumnIndex("payPeriodNum2")));
				map.put("payPeriodNum1",
						c.getString(c.getColumnIndex("payPeriodNum1")));
				map.put("payPeriodDate",
						c.getString(c.getColumnIndex("payPeriodDate")));
			} catch (Exception e) {
				map.put("payPeriodStly", 1);
				map.put("payPeriodNum2", 31);
				map.put("payPeriodNum1", 1);
				map.put("payPeriodDate", VeDate.getStringDate());
			}
			i++;
			list.add(map);
		}
		closDb();
		c.close();
		return list;
	}

	/**
	 * True when any client has this color; the database is left open.
	 */
	public boolean getallclients(String color) {
		// Queries a stored color column, whereas the list form of getallclients assigns palette
		// colors by position.
		Cursor c = db.query("Clients", null, "color=?", new String[] { color },
				null, null, null);
		boolean used = c.moveToNext();
		c.close();
		return used;
	}

	public ArrayList<Map<String, Object>> getopeninvoice(String currencysymbol) {
		// An invoice counts as open when balanceDue is not 0.0. A row with a NULL balanceDue
		// matches neither this query nor getpaidinvoice. balanceDue is returned twice: as a float
		// under balanceDuenum and as display text prefixed with the symbol.
		Cursor c = db.query("Invoice", null, "balanceDue<>0.0", null, null,
				null, null);
		ArrayList<Map<String, Object>> list = null;
		while (c.moveToNext()) {
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			// 将查询到的信息封装到Map集合
			map.put("uuid", c.getInt(c.getColumnIndex("uuid")));
			map.put("balanceDuenum",
					c.getFloat(c.getColumnIndex("balanceDue")));
			map.put("balanceDue",
					currencysymbol
							+ VeDate.floatpoint2str(Float.valueOf(c.getFloat(c
									.getColumnIndex("balanceDue")))));
			map.put("title", c.getString(c.getColumnIndex("title")));
			map.put("dueDate", c.getString(c.getColumnIndex("dueDate")));
			map.put("parentUid", c.getString(c.getColumnIndex("parentUid")));
			map.put("discout", c.getString(c.getColumnIndex("discout")));
			map.put("invoiceNO", c.getString(c.getColumnIndex("invoiceNO")));
			map.put("paidDue", c.getString(c.getColumnIndex("paidDue")));
			map.put("subtotal", c.getString(c.getColumnIndex("subtotal")));
			map.put("tax", c.getString(c.getColumnIndex("tax")));
			map.put("terms", c.getString(c.getColumnIndex("terms")));
			map.put("message", c.getString(c.getColumnIndex("message")));
			// toTalDue is parsed and reformatted, so a NULL or non-numeric stored value throws
			// here.
			map.put("toTalDue",
					VeDate.floatpoint2str(Float.parseFloat(c.getString(c
							.getColumnIndex("toTalDue")))));
			list.add(map);
		}
		c.close();
		return list;
	}

	public ArrayList<Map<String, Object>> getpaidinvoice(String currencysymbol) {
		// The complement of getopeninvoice for numeric balances. The handle stays open.
		Cursor c = db.query("Invoice", null, "balanceDue=0.0", null, null,
				null, null);
		ArrayList<Map<String, Object>> list = null;
		while (c.moveToNext()) {
			if (list == null) {
				list = new ArrayList<Map<String, Object>>();
			}
			Map<String, Object> map = new HashMap<String, Object>();
			// 将查询到的信息封装到Map集合
			map.put("uuid", c.getInt(c.getColumnIndex("uuid")));
			map.put("balanceDuenum",
					c.getFloat(c.getColumnIndex("balanceDue")));
			map.put("balanceDue",
					currencysymbol
							+ VeDate.floatpoint2str(Float.valueOf(c.getFloat(c
									.getColumnIndex("balanceDue")))));
			map.put("title", c.getString(c.getColumnIndex("title")));
			map.put("dueDate", c.getString(c.getColumnIndex("dueDate")));
			map.put("parentUid", c.getString(c.getColumnIndex("parentUid")));
			map.put("discout", c.getString(c.getColumnIndex("discout")));
			map.put("invoiceNO", c.getString(c.getColumnIndex("invoiceNO")));
			map.put("paidDue", c.getString(c.getColumnIndex("paidDue")));
			map.put("subtotal", c.getString(c.getColumnIndex("subtotal")));
			map.put("tax", c.getString(c.getColumnIndex("tax")));
			map.put("terms", c.getString(c.getColumnIndex("terms")));
			map.put("message", c.getString(c.getColumnIndex("message")));
			map.put("toTalDue",
					VeDate.floatpoint2str(Float.parseFloat(c.getString(c
							.getColumnIndex("toTalDue")))));
			list.add(map);
		}
		c.close();
		return list;
	}

	/**
	 * Returns the highest invoice uuid, or 0 when the table is empty. The handle stays open.
	 */
	public int getinvoiceid() {
		Cursor cursor = db.query("Invoice", null, null, null, null, null, "uuid DESC");
		int id = 0;
		if(cursor.moveToNext()){
			id=cursor.getInt(cursor.getColumnIndex("uuid"));
		}
		cursor.close();
		return id;
	}
	/**
	 * With more than one row for the uuid, the last row read wins. Returns null for an unknown id.
	 */
	public Map<String, Object> getinvoice(String currencysymbol, int id) {
		Cursor c = db.query("Invoice", null, "uuid=?",
				new String[] { id + "" }, null, null, null);
		Map<String, Object> map = null;
		while (c.moveToNext()) {
			map = new HashMap<String, Object>();
			// 将查询到的信息封装到Map集合
			map.put("uuid", c.getInt(c.getColumnIndex("uuid")));
			map.put("balanceDuenum",
					c.getFloat(c.getColumnIndex("balanceDue")));
			// Unlike the open and paid lists, this appends the raw float to the symbol without
			// floatpoint2str. Example: "$" and 12.5 give "$12.5".
			map.put("balanceDue",
					currencysymbol
							+ c.getFloat(c.getColumnIndex("balanceDue")));
			map.put("title", c.getString(c.getColumnIndex("title")));
			map.put("dueDate", c.getString(c.getColumnIndex("dueDate")));
			map.put("parentUid", c.getString(c.getColumnIndex("parentUid")));
			map.put("discout", c.getString(c.getColumnIndex("discout")));
			map.put("invoiceNO", c.getString(c.getColumnIndex("invoiceNO")));
			map.put("paidDue", c.getString(c.getColumnIndex("paidDue")));
			map.put("subtotal", c.getString(c.getColumnIndex("subtotal")));
			map.put("tax", c.getString(c.getColumnIndex("tax")));
			map.put("terms", c.getString(c.getColumnIndex("terms")));
			map.put("message", c.getString(c.getColumnIndex("message")));
			map.put("toTalDue", c.getString(c.getColumnIndex("toTalDue")));
			// credit is returned only by this method, not in the invoice list maps.
			map.put("credit",c.getString(c.getColumnIndex("credit")));
		}
		closDb();
		c.close();
		// 以map形式返回查询效果
		return map;
	}
}
