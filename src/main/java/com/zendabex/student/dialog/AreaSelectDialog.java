/*
 * Shows a three-wheel province, city and district picker that starts at a given area code and
 * reports the chosen names and code on confirm. Loading is asynchronous and chained: the province
 * request's callback selects a province and calls loadCities, whose callback selects a city and
 * calls loadAreas. Turning a wheel restarts the chain from that level. The lists, the selected
 * names and areaCode are shared state that these callbacks and the wheel listeners overwrite in
 * turn. Confirm resolves the final code from the deepest level that has entries.
 */
package com.zendabex.student.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendabex.student.R;
import com.zendabex.student.dialog.adapter.KeyAndValueWheelAdapter;
import com.zendabex.student.dialog.bean.KeyAndValue;
import com.zendabex.student.network.ErrorResult;
import com.zendabex.student.network.OnRequestListener;
import com.zendabex.student.ui.wheelview.OnWheelChangedListener;
import com.zendabex.student.ui.wheelview.WheelView;
import com.zendabex.student.utils.LogUtils;
import com.zendabex.student.utils.ToastUtils;
import com.zendabex.student.utils.ZoneUtils;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class AreaSelectDialog extends Dialog {
    private WheelView provinceWheel, cityWheel, areaWheel;
    private TextView comfirmButton, cancelButton;
    /**
     * Each list is whatever the latest request for that level returned. A later wheel change can
     * replace it while an older request is still pending.
     */
    private List<KeyAndValue> provinces, cities, areas;
    private String provinceName = "", cityName = "", areaName = "";
    private OnAreaSelectListener selectListener;
    /**
     * Starts as the caller's code and is used to preselect each wheel. After loading it holds the
     * selected district key, or the city key when the city has no districts.
     */
    private String areaCode;

    public AreaSelectDialog(@NonNull Context context, String areaCode) {
        super(context, R.style.mydialog);
        this.areaCode = areaCode;
        initView();
        setListeners();
    }

    /**
     * Fills the city wheel for a province, selecting the city implied by areaCode or else the
     * first one, then loads that city's districts.
     */
    private void loadCities(String provinceCode) {
        ZoneUtils.getCities(getContext(), provinceCode, new OnRequestListener<List<KeyAndValue>>() {
            @Override
            public void onSuccess(List<KeyAndValue> result) {
                cities = result;
                if (cities != null && cities.size() != 0) {//有市级
                    cityWheel.setViewAdapter(new KeyAndValueWheelAdapter(getContext(), cities));
                    int select = 0;
                    // For a six-character code, the city key is the first four characters plus
                    // "00". For example, "110105" matches city key "110100". Codes of three
                    // characters or fewer match no city, so index 0 is used.
                    if (areaCode.length() > 3) {
                        for (int i = 0; i < cities.size(); i++) {
                            if (cities.get(i).getK().equals(areaCode.substring(0, 4) + "00")) {
                                select = i;
                                break;
                            }
                        }
                    }

                    cityWheel.setCurrentItem(select);
                    cityName = cities.get(select).getV();
                    loadAreas(cities.get(select).getK());
                } else {//没有市级
                    cities = new ArrayList<>();
                    cityWheel.setViewAdapter(new KeyAndValueWheelAdapter(getContext(), cities));
                    cityName = "";
                    areas = new ArrayList<>();
                    areaWheel.setViewAdapter(new KeyAndValueWheelAdapter(getContext(), areas));
                    areaName = "";
                }
            }

            @Override
            public void onFail(ErrorResult error) {
                ToastUtils.show(getContext(), getContext().getResources().getString(R.string.get_city_error));
            }
        });
    }

    /**
     * Returns the key of the first entry whose display name ends with s, or an empty string if
     * there is none or the list is null.
     */
    private String findCodeBySuffix(List<KeyAndValue> keyAndValues, String s) {
        if (keyAndValues != null) {
            for (int i = 0; i < keyAndValues.size(); i++) {
                if (keyAndValues.get(i).getV().endsWith(s)) {
                    return keyAndValues.get(i).getK();
                }
            }
        }
        return "";
    }

    /**
     * Fills the district wheel under parentCode and records the selected district's key as
     * areaCode.
     */
    private void loadAreas(final String parentCode) {
        ZoneUtils.getZones(getContext(), parentCode, new OnRequestListener<List<KeyAndValue>>() {
            @Override
            public void onSuccess(List<KeyAndValue> result) {
                areas = result;
                if (areas != null && areas.size() != 0) {//有区级
                    areaWheel.setViewAdapter(new KeyAndValueWheelAdapter(getContext(), areas));
                    //根据areacode设置区级的选中位置
                    int select = 0;
                    // Districts are matched against the full code, so "110105" selects the entry
                    // keyed "110105". No match leaves the first entry selected.
                    if (areaCode.length() > 3) {
                        for (int i = 0; i < areas.size(); i++) {
                            LogUtils.e("areaCode:" + areaCode + "       K:" + areas.get(i).getK());
                            if (areas.get(i).getK().equals(areaCode)) {
                                select = i;
                                break;
                            }
                        }
                    }
                    areaWheel.setCurrentItem(select);
                    areaName = areas.get(select).getV();
                    areaCode = areas.get(select).getK();
                } else {//没有区级
                    //市级没有区级，存放市级下面的编号
                    areaCode = parentCode;
                    areaWheel.setViewAdapter(new KeyAndValueWheelAdapter(getContext(), new ArrayList<KeyAndValue>()));
                    areaName = "";
                }
            }

            @Override
            public void onFail(ErrorResult error) {
                ToastUtils.show(getContext(), getContext().getResources().getString(R.string.get_area_error));
            }
        });
    }


    private void initView() {
        View view = View.inflate(getContext(), R.layout.dialog_select_area, null);
        provinceWheel = (WheelView) view.findViewById(R.id.province_wheelview);
        cityWheel = (WheelView) view.findViewById(R.id.city_wheelview);
        areaWheel = (WheelView) view.findViewById(R.id.area_wheelview);
        comfirmButton = (TextView) view.findViewById(R.id.comfirm);
        cancelButton = (TextView) view.findViewById(R.id.cancel);

        //获取省级
        ZoneUtils.getProvince(getContext(), new OnRequestListener<List<KeyAndValue>>() {
            @Override
            public void onSuccess(List<KeyAndValue> result) {
                provinces = result;
                provinceWheel.setViewAdapter(new KeyAndValueWheelAdapter(getContext(), provinces));
                int select = 0;
                for (int i = 0; i < provinces.size(); i++) {
                    // A code longer than three characters is mapped to its province key from its
                    // first two characters plus "0000"; for example, "110105" gives "110000".
                    // Shorter codes must equal a province key exactly.
                    if (areaCode.length() > 3 && provinces.get(i).getK().equals(areaCode.substring(0, 2) + "0000")
                            || areaCode.length() <= 3 && provinces.get(i).getK().equals(areaCode)) {
                        select = i;
                        break;
                    }
                }
                provinceWheel.setCurrentItem(select);
                provinceName = provinces.get(select).getV();
                // Passing the selected key cascades the initial selection down to cities and then
                // districts.
                loadCities(provinces.get(select).getK());
            }

            @Override
            public void onFail(ErrorResult error) {

            }
        });


        AutoUtils.auto(view);
        setContentView(view);
    }

    private void setListeners() {
        provinceWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                provinceName = provinces.get(newValue).getV();
                provinces.get(newValue).getK();
                // A new province reloads cities, and that load in turn reloads districts, so all
                // three wheels stay consistent.
                loadCities(provinces.get(newValue).getK());
            }
        });

        cityWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A city change reloads only districts. The province name is left as is.
                cityName = cities.get(newValue).getV();
                loadAreas(cities.get(newValue).getK());
            }
        });

        areaWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                areaCode = areas.get(newValue).getK();
                areaName = areas.get(newValue).getV();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        comfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is looked up again from the selected name at the deepest non-empty
                // level: districts first, then cities, then provinces.
                if (areas != null && areas.size() != 0) {//有区级
                    areaCode = findCodeBySuffix(areas, areaName);
                } else if (cities != null && cities.size() != 0) {
                    areaCode = findCodeBySuffix(cities, cityName);
                } else {
                    areaCode = findCodeBySuffix(provinces, provinceName);
                }
                // The listener is called before dismissing. The city and area names may be empty
                // strings when those levels have no entries.
                if (selectListener != null) {
                    selectListener.onAreaSelected(provinceName, cityName, areaName, areaCode);
                }
                dismiss();
            }
        });
    }

    public void setSelectListener(OnAreaSelectListener listener) {
        this.selectListener = listener;
    }

    @Override
    public void show() {
        // The window is sized to fill the screen before it is shown.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        super.show();
    }

    public interface OnAreaSelectListener {
        public void onAreaSelected(String province, String city, String area, String areaCode);
    }
}
