/*
 * Shows one client's work entries between a start and an end time, with the money earned split
 * into invoiced and uninvoiced totals. The launching intent supplies the client id, the time range
 * and the strings shown in the header. initview binds the header views and back handlers. initdate
 * queries DBManager and recomputes the three sums into the summary views. initlistview attaches
 * the click handlers and gives the list a fresh clockAdapter over the rows just loaded, so the
 * three must run in that order; onResume reruns them so the screen shows current data whenever it
 * returns.
 */
package com.example.hourskeep.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.hourskeeperfree.R;
import com.example.hourskeep.adapter.VeDate;
import com.example.hourskeep.adapter.clockAdapter;
import com.example.hourskeep.db.DBManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * 类型：Activity
 * <p/>
 * 功能描述：对应entries中的引用版
 */
public class reportEntriesActivity extends Activity {


    ListView listview;
    LinearLayout clientlayout;
    ImageButton left;
    /**
     * Defaults to 0 when the intent carries no clientid extra; it is only passed on to the entry
     * query.
     */
    int clientid;
    /**
     * Rows from getentriesbytimes, replaced on every initdate; the click handlers read this field
     * by position at click time, so it has to stay the list the adapter was last given.
     */
    ArrayList<Map<String, Object>> list;
    TextView clientnametext;

    TextView timebetween;

    TextView summary;
    String starttime, endtime, name, time;
    String currencysymbol;
    /**
     * Totals built by initdate: sum covers every row, inv the invoiced ones and uni the rest, so
     * sum always equals inv plus uni.
     */
    float sum, inv, uni;
    TextView invoicedtext;
    TextView uninvoicedtext;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reportentries);

        // 获得SharedPreferences对象
        currencysymbol = getSharedPreferences("SP", Context.MODE_PRIVATE).getString("symbol", "$");
        Intent it = getIntent();

        // Each extra is read once here; the "timebeween" key is used exactly as spelled, and a
        // missing string extra leaves its field null.
        clientid = it.getIntExtra("clientid", 0);
        starttime = it.getStringExtra("starttime");
        endtime = it.getStringExtra("endtime");
        name = it.getStringExtra("clientname");
        time = it.getStringExtra("timebeween");

        initview();
        initdate();
        initlistview();


    }

    //初始化view
    public void initview() {
        left = (ImageButton) findViewById(R.id.reportentriesLeft);
        clientlayout = (LinearLayout) findViewById(R.id.reportentrieslayout);
        listview = (ListView) findViewById(R.id.reportentrieslist);
        clientnametext = (TextView) findViewById(R.id.reportentriestext);
        timebetween = (TextView) findViewById(R.id.reportentriestext1);
        summary = (TextView) findViewById(R.id.summary);

        invoicedtext = (TextView) findViewById(R.id.invoiced);
        uninvoicedtext = (TextView) findViewById(R.id.uninvoiced);
        clientnametext.setText(name);
        //找寻到对应的用户名并显示
        timebetween.setText(time);
        //显示开始到结束的时间

        left.setOnClickListener(new View.OnClickListener() {
            // The back button only closes this screen.
            public void onClick(View arg0) {
                finish();
            }

        });

        // Tapping the header layout closes the screen as well.
        clientlayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    //初始化listview
    public void initlistview() {

        // A tap opens Loginfo for that row, passing the row's "id" under the clientid key along
        // with its "uid"; both are cast to Integer, so the query must store them as Integer
        // values.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // 点击对应的地方，跳转到对应的log的详细信息
                Intent it = new Intent();
                it.putExtra("clientid", (Integer) list.get(position).get("id"));
                it.putExtra("uid", (Integer) list.get(position).get("uid"));
                it.setClass(reportEntriesActivity.this,
                        Loginfo.class);
                startActivity(it);


            }
        });
        // A long press opens a small dialog titled with the row's client name, offering to open or
        // delete the entry; returning true at the end consumes the press so no ordinary click
        // follows.
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            //长按事件的处理

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                View dialogview = View.inflate(reportEntriesActivity.this,
                        R.layout.dialog_entry, null);
                final Dialog dialog = new Dialog(reportEntriesActivity.this);
                String clientname = list.get(position).get("clientname")
                        .toString();
                // Long names are cut for the title, e.g. a 20-character name becomes its first 17
                // characters followed by "...".
                if (clientname.length() > 17) {
                    clientname = clientname
                            .substring(0, 17) + "...";
                }
                dialog.setTitle(clientname);
                dialog.setContentView(dialogview);
                dialog.setCancelable(true);
                TextView crebtn = (TextView) dialogview
                        .findViewById(R.id.createentry);
                TextView delbtn = (TextView) dialogview
                        .findViewById(R.id.deleteentry);

                // 跳转到Loginfo显示该log的详细信息
                crebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same target and extras as a plain tap, after which the menu dialog is
                        // closed.
                        Intent it = new Intent();
                        it.putExtra("clientid", (Integer) list
                                .get(position).get("id"));
                        it.putExtra("uid", (Integer) list
                                .get(position).get("uid"));
                        it.setClass(reportEntriesActivity.this, Loginfo.class);
                        startActivity(it);
                        dialog.dismiss();
                    }
                });

                // 确认后删除该log并刷新数据
                delbtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu is dismissed before the confirmation appears, so only the
                        // AlertDialog remains on screen.
                        dialog.dismiss();
                        String mes;
                        // The warning depends on the row's "isinvoice" flag read as an integer: a
                        // value of 1 adds that the invoice loses this entry too.
                        if (Integer.valueOf(list.get(position)
                                .get("isinvoice").toString()) == 1) {

                            mes = "Are you sure you want to delete this log? It will also be removed from the associated invoice.";
                        } else {
                            mes = "Are you sure you want to delete this log?";

                        }
                        new AlertDialog.Builder(reportEntriesActivity.this)
                                .setTitle("Warning")
                                .setMessage(mes)
                                .setPositiveButton("Yes",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Deletes by the row's "uid", then reloads the
                                                // totals and rebuilds the adapter so the removed row
                                                // and its money disappear from the screen.
                                                DBManager db = new DBManager(
                                                        reportEntriesActivity.this);
                                                db.deleteentrybyid((Integer) list
                                                        .get(position)
                                                        .get("uid"));
                                                dialog.dismiss();
                                                initdate();
                                                initlistview();
                                            }
                                        }).setNegativeButton("No", null).show();


                    }

                });
                dialog.show();

                return true;
            }

        });
        // 给List做一个adapter
        // 调用自定义的一个适配器，来给相应的item填写上数据
        clockAdapter adapter = new clockAdapter(
                reportEntriesActivity.this,
                list);

        // A new adapter is created on each call so the list just reloaded by initdate is the one
        // displayed.
        listview.setAdapter(adapter);

    }

    //初始化数据

    public void initdate() {
        // Reloads rows for the stored range and client; the three totals are reset first so
        // repeated calls from onCreate and onResume do not add up.
        DBManager db = new DBManager(reportEntriesActivity.this);
        list = db.getentriesbytimes(starttime, endtime, clientid);

        uni = 0;
        inv = 0;
        sum = 0;
        // A null result leaves every total at 0, and the list then shows no rows because
        // clockAdapter counts a null list as empty.
        if (list != null) {

            for (int i = 0; i < list.size(); i++) {
                // Each row's "totalMoney" string is parsed and added to exactly one of inv or uni
                // by its "isInvoice" flag, and always to sum; e.g. rows of 10 (flag "1") and 5.5
                // (flag "0") give inv 10, uni 5.5 and sum 15.5.
                if (list.get(i).get("isInvoice").toString().equals("1")) {
                    inv += Float.valueOf(list.get(i).get("totalMoney")
                            .toString());
                } else {
                    uni += Float.valueOf(list.get(i).get("totalMoney")
                            .toString());
                }
                sum += Float.valueOf(list.get(i).get("totalMoney").toString());
            }
        }

        //显示总数和对应的invoice和uninvoice的额度
        summary.setText(currencysymbol
                + VeDate.floatpoint2str(sum));
        // Each amount is prefixed with the currency symbol from preferences, "$" if none is saved,
        // and formatted by VeDate.floatpoint2str.
        invoicedtext.setText(currencysymbol
                + VeDate.floatpoint2str(inv));
        uninvoicedtext.setText(currencysymbol
                + VeDate.floatpoint2str(uni));

    }

    /**
     * Rebuilds listeners, totals and adapter every time the screen comes to the foreground, e.g.
     * after Loginfo or a delete confirmation closes.
     */
    protected void onResume() {
        super.onResume();
        initview();
        initdate();
        initlistview();
    }


}
