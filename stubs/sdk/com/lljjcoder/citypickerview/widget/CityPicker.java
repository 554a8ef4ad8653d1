// Stand-in for CityPickerView's (com.lljjcoder.citypickerview) CityPicker: a dialog with three linked
// NumberPickers (province, city, district) over JsonArea's data; confirm hands the three names to
// OnCityItemClickListener.onSelected (an empty name where a city has no districts).
// NumberPicker always shows three rows, so visibleItemsCount is kept but draws no more rows.
package com.lljjcoder.citypickerview.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lljjcoder.citypickerview.model.JsonArea;

import java.util.ArrayList;
import java.util.List;

public class CityPicker {
    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);

        void onCancel();
    }

    public static class Builder {
        private final Context context;
        private int textSize = 18;
        private int titleTextColor = Color.BLACK;
        private int backgroundPop = 0x80000000;
        private int textColor = Color.BLACK;
        private int confirmTextColor = Color.BLUE;
        private boolean provinceCyclic = true, cityCyclic = true, districtCyclic = true;
        private int visibleItemsCount = 5;
        private int itemPadding = 5;
        private String province, city, district;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder textSize(int sp) {
            textSize = sp;
            return this;
        }

        public Builder titleTextColor(String color) {
            titleTextColor = Color.parseColor(color);
            return this;
        }

        /** the colour over the screen behind the picker */
        public Builder backgroundPop(int color) {
            backgroundPop = color;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            confirmTextColor = Color.parseColor(color);
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            districtCyclic = cyclic;
            return this;
        }

        public Builder visibleItemsCount(int count) {
            visibleItemsCount = count;
            return this;
        }

        /** dp between the wheels */
        public Builder itemPadding(int dp) {
            itemPadding = dp;
            return this;
        }

        /** the province, city and district first shown (by name; the first one where none matches) */
        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public CityPicker build(List<JsonArea.Province> dataList) {
            return new CityPicker(this, dataList == null ? new ArrayList<>() : dataList);
        }
    }

    private final Builder options;
    private final List<JsonArea.Province> provinces;
    private final Dialog dialog;
    private final NumberPicker provinceWheel, cityWheel, districtWheel;
    private OnCityItemClickListener listener;
    private boolean confirmed;

    private CityPicker(Builder options, List<JsonArea.Province> provinces) {
        this.options = options;
        this.provinces = provinces;
        Context context = options.context;
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(0xFFF2F2F2);
        TextView cancel = text("取消", options.titleTextColor, density);
        TextView title = text("选择地区", options.titleTextColor, density);
        title.setGravity(Gravity.CENTER);
        TextView confirm = text("确定", options.confirmTextColor, density);
        titleBar.addView(cancel);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(confirm);
        root.addView(titleBar);

        LinearLayout wheels = new LinearLayout(context);
        int pad = (int) (options.itemPadding * density);
        wheels.setPadding(pad, pad, pad, pad);
        provinceWheel = wheel(wheels, options.provinceCyclic, pad);
        cityWheel = wheel(wheels, options.cityCyclic, pad);
        districtWheel = wheel(wheels, options.districtCyclic, pad);
        root.addView(wheels);

        List<String> provinceNames = new ArrayList<>();
        for (JsonArea.Province p : provinces) provinceNames.add(p.name);
        fill(provinceWheel, provinceNames, options.province);
        fillCities(options.city, options.district);
        provinceWheel.setOnValueChangedListener((picker, oldVal, newVal) -> fillCities(null, null));
        cityWheel.setOnValueChangedListener((picker, oldVal, newVal) -> fillDistricts(null));

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // Only the alpha of backgroundPop is used, as the dim amount behind the dialog, and
            // its colour is dropped. The library instead paints the whole colour behind its
            // picker.
            window.setDimAmount(Color.alpha(options.backgroundPop) / 255f);
        }
        cancel.setOnClickListener(v -> dialog.cancel());
        confirm.setOnClickListener(v -> {
            confirmed = true;
            dialog.dismiss();
            if (listener != null) listener.onSelected(value(provinceWheel), value(cityWheel), value(districtWheel));
        });
        dialog.setOnDismissListener(d -> {
            if (!confirmed && listener != null) listener.onCancel();
            confirmed = false;
        });
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    private void fillCities(String city, String district) {
        List<String> names = new ArrayList<>();
        JsonArea.Province province = provinces.isEmpty() ? null : provinces.get(provinceWheel.getValue());
        if (province != null && province.cityList != null) for (JsonArea.City c : province.cityList) names.add(c.name);
        fill(cityWheel, names, city);
        fillDistricts(district);
    }

    private void fillDistricts(String district) {
        List<String> names = new ArrayList<>();
        JsonArea.Province province = provinces.isEmpty() ? null : provinces.get(provinceWheel.getValue());
        if (province != null && province.cityList != null && !province.cityList.isEmpty()) {
            List<JsonArea.District> districts = province.cityList.get(cityWheel.getValue()).districtList;
            if (districts != null) for (JsonArea.District d : districts) names.add(d.name);
        }
        fill(districtWheel, names, district);
    }

    /** NumberPicker keeps its old labels while the range is set, so the range is cleared first */
    private static void fill(NumberPicker wheel, List<String> names, String selected) {
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(names.size() - 1, 0));
        wheel.setDisplayedValues(names.isEmpty() ? new String[]{""} : names.toArray(new String[0]));
        int index = selected == null ? -1 : names.indexOf(selected);
        wheel.setValue(Math.max(index, 0));
    }

    private static String value(NumberPicker wheel) {
        return wheel.getDisplayedValues()[wheel.getValue()];
    }

    private NumberPicker wheel(LinearLayout parent, boolean cyclic, int pad) {
        NumberPicker wheel = new NumberPicker(options.context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(cyclic);
        // Before Android 10, NumberPicker has no setTextColor or setTextSize, so this stub ignores
        // the textColor and textSize options there. The library's own wheels apply both on every
        // version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            wheel.setTextColor(options.textColor);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, options.textSize,
                    options.context.getResources().getDisplayMetrics()));
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        lp.setMargins(pad, 0, pad, 0);
        parent.addView(wheel, lp);
        return wheel;
    }

    private TextView text(String text, int color, float density) {
        TextView view = new TextView(options.context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (12 * density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }
}
