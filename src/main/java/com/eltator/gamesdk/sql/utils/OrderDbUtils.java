/*
 * Stores order records in a local SQLite table and reads them back as Order objects. Every public
 * method opens the database through db, which builds one SQLiteOpenHelper on the application
 * context the first time and returns its writable database. All reads go through query, which
 * filters by isReportFail, and in one case also by orderId, and returns rows in _id order, so the
 * first row is the earliest insert. Rows are only inserted and deleted, never updated.
 */
package com.eltator.gamesdk.sql.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.eltator.gamesdk.sql.dao.Order;

import java.util.ArrayList;
import java.util.List;

public class OrderDbUtils {
    private static final String TABLE = "order_info";
    private static OrderDbUtils instance;
    private SQLiteOpenHelper helper;

    public static OrderDbUtils getDefault() {
        if (instance == null) {
            instance = new OrderDbUtils();
        }
        return instance;
    }

    /**
     * synchronized so that concurrent first calls create a single helper; using the application
     * context keeps the helper from holding an Activity.
     */
    private synchronized SQLiteDatabase db(Context context) {
        if (helper == null) {
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "eltator_order.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " orderId TEXT, payParams TEXT, isReportFail INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return helper.getWritableDatabase();
    }

    /**
     * 第一条支付后待查询的订单
     */
    public Order queryFirstOrderInfoByPayFail(Context context) {
        // Looks at isReportFail 0 rows in insertion order and returns null when there are none.
        List<Order> orders = query(context, "isReportFail = ?", "0");
        return orders.isEmpty() ? null : orders.get(0);
    }

    public Order queryFirstOrderInfoByOrderId(Context context, String orderId, int isReportFail) {
        List<Order> orders = query(context, "orderId = ? AND isReportFail = ?", orderId, String.valueOf(isReportFail));
        return orders.isEmpty() ? null : orders.get(0);
    }

    /**
     * 所有媒体上报失败的订单
     */
    public List<Order> queryOrderInfoByReportFail(Context context) {
        return query(context, "isReportFail = ?", "1");
    }

    /**
     * Inserts without looking for an existing row, so saving the same orderId and flag twice
     * leaves two rows.
     */
    public void saveOrderInfo(Context context, Order order) {
        ContentValues values = new ContentValues();
        values.put("orderId", order.getOrderId());
        values.put("payParams", order.getPayParams());
        values.put("isReportFail", order.getIsReportFail());
        db(context).insert(TABLE, null, values);
    }

    public void delOrderInfo(Context context, String orderId, int isReportFail) {
        // Removes every row matching both keys, for example both copies of an order saved twice;
        // if nothing matches, nothing is deleted.
        db(context).delete(TABLE, "orderId = ? AND isReportFail = ?", new String[]{orderId, String.valueOf(isReportFail)});
    }

    private List<Order> query(Context context, String selection, String... args) {
        List<Order> orders = new ArrayList<>();
        // The column order here sets the indexes 0, 1 and 2 read below. try-with-resources closes
        // the cursor even if reading throws.
        try (Cursor cursor = db(context).query(TABLE, new String[]{"orderId", "payParams", "isReportFail"},
                selection, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                Order order = new Order();
                order.setOrderId(cursor.getString(0));
                order.setPayParams(cursor.getString(1));
                order.setIsReportFail(cursor.getInt(2));
                orders.add(order);
            }
        }
        return orders;
    }
}
