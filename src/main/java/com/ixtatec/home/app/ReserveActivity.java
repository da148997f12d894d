/*
 * Lets the user pick a store, then an apartment within it, then a unit, type a room name, and
 * submit it to look up a house id for ReserveNextActivity. Each choice loads the next level's list
 * from the server into storeList, floorList or unitList, and each picker is built from whatever
 * its list holds when opened. The chosen ids live in store, floor and unit, with 0 meaning not
 * chosen, and a higher-level choice resets the levels below it. An optional "room" extra prefills
 * all three levels and loads their lists.
 */
package com.ixtatec.home.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixtatec.R;
import com.ixtatec.base.BaseActivity;
import com.ixtatec.http.IHttpResponse;
import com.ixtatec.http.XHttpClient;
import com.ixtatec.picker.ActionListener;
import com.ixtatec.picker.BaseDialogFragment;
import com.ixtatec.picker.MyPickerItem;
import com.ixtatec.picker.SimplePickerDialog;
import com.ixtatec.request.HouseNameReq;
import com.ixtatec.request.NameDataReq;
import com.ixtatec.request.NameReq;
import com.ixtatec.request.apartment.RoomDetailsReq;
import com.ixtatec.request.locker.UnitDataReq;
import com.ixtatec.utools.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_reserve)
public class ReserveActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tvTopTitle)
    private TextView mTvTopTitle;

    @ViewInject(R.id.tvRight)
    private TextView mTvRight;

    @ViewInject(R.id.etRoom)
    private EditText mEtRoom;

    @ViewInject(R.id.tvStore)
    private TextView mTvStore;

    @ViewInject(R.id.tvFloor)
    private TextView mTvFloor;

    @ViewInject(R.id.tvUnit)
    private TextView mTvUnit;

    /**
     * Each list is replaced wholesale by a successful response; until then it is empty and the
     * matching picker shows no items.
     */
    private List<NameReq> storeList = new ArrayList<>();

    private List<NameReq> floorList = new ArrayList<>();

    private List<NameReq> unitList = new ArrayList<>();

    /**
     * Ids of the chosen store, apartment (floor) and unit; each is reset to 0 when a choice at a
     * higher level changes.
     */
    private int store, floor, unit;

    private RoomDetailsReq detailsReq;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        x.view().inject(this);
        initView();
        initData();
    }

    private void initView() {
        // The "room" extra is optional; when it is absent detailsReq stays null and initData skips
        // the prefill.
        detailsReq = (RoomDetailsReq) getIntent().getSerializableExtra("room");
    }

    private void initData() {
        mTvTopTitle.setText("预定选房");
        mTvRight.setText("下一步");

        httpStore();
        // Copies names and ids from the passed room, then loads the apartment list for its store
        // and the unit list for its apartment. This lets the lower pickers work without
        // reselecting the store.
        if (detailsReq != null) {
            mTvStore.setText(detailsReq.getApartment().getStore().getName());
            mTvFloor.setText(detailsReq.getApartment().getName());
            mTvUnit.setText(detailsReq.getUnit().getName());
            mEtRoom.setText(detailsReq.getNum());
            store = detailsReq.getApartment().getStore().getId();
            floor = detailsReq.getApartment().getId();
            unit = detailsReq.getUnit().getId();
            httpFloor(store);
            httpUnit(floor);
        }
    }

    private void httpStore() {
        JSONObject obj = new JSONObject();
        new XHttpClient(false, "/api/house/store", obj.toString(), NameDataReq.class, new IHttpResponse<NameDataReq>() {
            @Override
            public void onHttpResponse(NameDataReq req) {
                // Only code 0 replaces the list; any other code leaves the previous entries in
                // place.
                if (req.getCode() == 0) {
                    storeList = req.getData();
                }
            }
        }).showProgress(this);
    }

    private void httpFloor(int storeId) {
        JSONObject obj = new JSONObject();
        // The store id travels in the query string; the JSON body is empty.
        new XHttpClient(false, "/api/house/apart?store_id=" + storeId, obj.toString(), NameDataReq.class, new IHttpResponse<NameDataReq>() {
            @Override
            public void onHttpResponse(NameDataReq req) {
                if (req.getCode() == 0) {
                    floorList = req.getData();
                }
            }
        }).showProgress(this);
    }

    private void httpUnit(int apartId) {
        JSONObject obj = new JSONObject();
        new XHttpClient(false, "/api/house/unit?apart_id=" + apartId, obj.toJSONString(), UnitDataReq.class, new IHttpResponse<UnitDataReq>() {
            @Override
            public void onHttpResponse(UnitDataReq req) {
                if (req.getCode() == 0) {
                    unitList = req.getData();
                }
            }
        }).showProgress(this);
    }

    /**
     * Posts the chosen unit id and the typed room name. The server message is shown whatever the
     * result, and only code 0 opens ReserveNextActivity with the returned id.
     */
    private void httpRoom(int unitId, String name) {
        JSONObject obj = new JSONObject();
        obj.put("unit_id", unitId);
        obj.put("name", name);
        new XHttpClient(true, "/api/house/house_name", obj.toJSONString(), HouseNameReq.class, new IHttpResponse<HouseNameReq>() {
            @Override
            public void onHttpResponse(HouseNameReq req) {
                ToastUtil.showShortToastCenter(getApplicationContext(), req.getMessage());
                if (req.getCode() == 0) {
                    Intent intent = new Intent(getApplicationContext(), ReserveNextActivity.class);
                    intent.putExtra("id", req.getId());
                    startActivity(intent);
                }
            }
        }).showProgress(this);
    }

    /**
     * Builds a fresh picker from storeList on every open, so its items reflect the last completed
     * store response.
     */
    BaseDialogFragment storePicker() {
        SimplePickerDialog pickerDialog = SimplePickerDialog.newInstance(0, new ActionListener() {
            @Override
            public void onDoneClick(BaseDialogFragment dialog) {
                // Any exception while reading the selection is swallowed; fields assigned before
                // it keep their new values.
                try {
                    if (dialog instanceof SimplePickerDialog) {
                        store = ((SimplePickerDialog) dialog).getSelectedItem().getId();
                        mTvStore.setText(((SimplePickerDialog) dialog).getSelectedItem().getText());
                        // Choosing a store reloads the apartment list and clears the apartment and
                        // unit, which belonged to the previous store.
                        floor = 0;
                        unit = 0;
                        mTvFloor.setText("");
                        mTvUnit.setText("");
                        // unitList is emptied at once because no apartment is chosen yet.
                        // floorList keeps the old store's entries until httpFloor's response
                        // replaces it.
                        unitList.clear();
                        httpFloor(store);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancelClick(BaseDialogFragment dialog) {

            }
        });
        List<MyPickerItem> pickerItems = new ArrayList<>();
        for (NameReq item : storeList) {
            pickerItems.add(new MyPickerItem(item.getId(), item.getName()));
        }
        pickerDialog.setPickerItems(pickerItems);
        return pickerDialog;
    }

    BaseDialogFragment floorPicker() {
        SimplePickerDialog pickerDialog = SimplePickerDialog.newInstance(0, new ActionListener() {
            @Override
            public void onDoneClick(BaseDialogFragment dialog) {
                try {
                    if (dialog instanceof SimplePickerDialog) {
                        floor = ((SimplePickerDialog) dialog).getSelectedItem().getId();
                        mTvFloor.setText(((SimplePickerDialog) dialog).getSelectedItem().getText());
                        // A new apartment clears the unit choice; unitList keeps the old entries
                        // until httpUnit's response arrives.
                        unit = 0;
                        mTvUnit.setText("");
                        httpUnit(floor);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancelClick(BaseDialogFragment dialog) {

            }
        });
        List<MyPickerItem> pickerItems = new ArrayList<>();
        for (NameReq item : floorList) {
            pickerItems.add(new MyPickerItem(item.getId(), item.getName()));
        }
        pickerDialog.setPickerItems(pickerItems);
        return pickerDialog;
    }

    BaseDialogFragment unitPicker() {
        SimplePickerDialog pickerDialog = SimplePickerDialog.newInstance(0, new ActionListener() {
            @Override
            public void onDoneClick(BaseDialogFragment dialog) {
                try {
                    if (dialog instanceof SimplePickerDialog) {
                        // The last level, so there is nothing below it to reset or load.
                        unit = ((SimplePickerDialog) dialog).getSelectedItem().getId();
                        mTvUnit.setText(((SimplePickerDialog) dialog).getSelectedItem().getText());
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancelClick(BaseDialogFragment dialog) {

            }
        });
        List<MyPickerItem> pickerItems = new ArrayList<>();
        for (NameReq item : unitList) {
            pickerItems.add(new MyPickerItem(item.getId(), item.getName()));
        }
        pickerDialog.setPickerItems(pickerItems);
        return pickerDialog;
    }

    @Event(value = {R.id.linearBack, R.id.tvRight, R.id.linearFloor, R.id.linearStore, R.id.linearUnit})
    private void getEvent(View view) {
        switch (view.getId()) {
            case R.id.linearBack:
                finish();
                break;
            case R.id.tvRight:
                // unit is sent as it stands, so it is 0 if no unit has been chosen since the last
                // store or apartment change; the room text is not trimmed.
                httpRoom(unit, mEtRoom.getText().toString());
                break;
            case R.id.linearFloor:
                // Each tap creates a new picker, and all three use the tag "dialog".
                floorPicker().show(getFragmentManager(), "dialog");
                break;
            case R.id.linearStore:
                storePicker().show(getFragmentManager(), "dialog");
                break;
            case R.id.linearUnit:
                unitPicker().show(getFragmentManager(), "dialog");
                break;
        }
    }

    @Override
    public void onClick(View view) {

    }
}
