/*
 * Carries four strings from the incoming extras, adds a date picked in a DatePickerDialog and
 * forwards all five in a new bundle. The confirm button will not move on until a date exists. The
 * incoming key annual leaves under the key info.
 */
package com.brarano.parking;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.brarano.parking.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Order step of the annual-inspection service: shows the plate, service and price from
 * XiuManageAnnualActivity, takes the appointment date and passes the order on to
 * XiuManageSelectPayActivity.
 */
public class XiuManageAnnualNextActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as a field so the date callback can write the picked date onto it.
     */
    private Button btnDate;
    // ordertime stays "" until a date is picked; money keeps the unit it came with ("68元").
    private String platenum = "", annual = "", money = "", type = "", ordertime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras the four fields keep "". A key missing from a present bundle makes
        // getString return null, which is then set on the TextViews and passed on.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            platenum = bundle.getString("platenum");
            annual = bundle.getString("annual");
            money = bundle.getString("money");
            type = bundle.getString("type");
        }
        setContentView(R.layout.activity_xiu_manage_annual_next);

        initTitle("预约年检");

        ((TextView) findViewById(R.id.tvPlatenum)).setText(platenum);
        ((TextView) findViewById(R.id.tvAnnual)).setText(annual);
        ((TextView) findViewById(R.id.tvMoney)).setText(money);
        btnDate = (Button) findViewById(R.id.btnDate);
        btnDate.setOnClickListener(this);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDate:
                // The picker opens on today's date each time, not on the date picked before.
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar picked = Calendar.getInstance();
                        // The picker's month is 0-based, as Calendar expects, so it is passed as
                        // is; the MM pattern prints it 1-based, so January shows as 01.
                        picked.set(year, month, dayOfMonth);
                        // Zero-padded yyyy-MM-dd, also stored in ordertime, which the confirm
                        // branch checks.
                        ordertime = new SimpleDateFormat("yyyy-MM-dd").format(picked.getTime());
                        btnDate.setText(ordertime);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.btnConfirm:
                // An empty ordertime means no date has been picked; the toast asks for one and the
                // screen stays.
                if ("".equals(ordertime)) {
                    Toast.makeText(this, "请选择预约日期", Toast.LENGTH_SHORT).show();
                    break;
                }
                Bundle order = new Bundle();
                order.putString("money", money);
                order.putString("type", type);
                order.putString("ordertime", ordertime);
                // The service text goes out under the key info.
                order.putString("info", annual);
                order.putString("platenum", platenum);
                startActivity(new Intent().setClass(this, XiuManageSelectPayActivity.class)
                        .putExtras(order));
                // Slides forward, the reverse of the back animation set by initTitle.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
        }
    }
}
