/*
 * Lets the user enter a delivery address, either new or prefilled from an AddressShippingTo passed
 * in the intent, and sends it to the server as an add or an edit. Typing in the search box opens a
 * nested list fragment that runs an asynchronous POI search limited to the current city code.
 * Picking a result, or a successful device location, stores the coordinates in addressXY and fills
 * the address field. It then clears the search, which removes the list fragment. The city code
 * comes from the cached store parameters, from the city picker, or from location when the cache
 * has none. Submitting validates the form and runs at most one UpTask at a time, finishing with
 * RESULT_OK on success.
 */
package com.yd.kj.ebuy_u.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ValidatorHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseFragment;
import com.fendabex.comlib.ui.BaseFragmentActivity;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_u.R;
import com.yd.kj.ebuy_u.cache.UserInfoCache;
import com.yd.kj.ebuy_u.entity.CityEntity;
import com.yd.kj.ebuy_u.help.LocationHelp;
import com.yd.kj.ebuy_u.netapi.Api;
import com.yd.kj.ebuy_u.to.AddressShippingTo;
import com.yd.kj.ebuy_u.ui.localte.CitySelectFragment;
import com.yd.kj.ebuy_u.ui.store.StoresFragment;

import java.util.List;

public class AddressDeliveryAddActivity extends BaseFragmentActivity implements
        TextWatcher,
        FragmentManager.OnBackStackChangedListener,
        LocationHelp.LocationListener,
        CitySelectFragment.CitySelectFragmentBC {
    /**
     * Search box whose text drives the POI list; the activity is its TextWatcher, and the nested
     * fragment reads it through getSearchText when its view is first created.
     */
    EditText tv_search;
    /**
     * List fragment shown in R.id.content while the search text is non-empty; it reads the search
     * text and city code from its host, so it only works inside AddressDeliveryAddActivity.
     */
    public static class AddressSearchFragment extends BaseFragment implements
            PoiSearch.OnPoiSearchListener,
            AdapterView.OnItemClickListener {
        private MAdapter mMAdapter;
        /**
         * Latest POI results backing the adapter; null before the first result and after a failed
         * search.
         */
        private List<PoiItem> resoulist;
        /**
         * Created lazily on the first search and then reused, with each new query replacing the
         * previous one.
         */
        PoiSearch poiSearch;
        private ProgressBar progressBar1;

        public static AddressSearchFragment getInstance() {
            return new AddressSearchFragment();
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.list_progress;
        }

        private ListView mListView;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.setBackgroundResource(R.color._c6c6c6);
            mListView = (ListView) view.findViewById(android.R.id.list);
            int _1px = ViewHelp.getPX(getActivity(), R.dimen.dp1px);
            view.setPadding(_1px, 0, _1px, _1px);
            mListView.setBackgroundResource(R.color.bg_global);
            mListView.setAdapter(mMAdapter = new MAdapter());
            mListView.setOnItemClickListener(this);
            progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);
            // The first query runs here rather than through onSearchTextChange, because the
            // activity calls that before this view exists.
            search(((AddressDeliveryAddActivity) getActivity()).getSearchText());
        }

        private void onSearchTextChange(String s) {
            if (!isExit()) {
                search(s);
            }
        }

        /**
         * Requests page 0 with up to 30 results for the text in the host's current city, and shows
         * the progress bar until onPoiSearched hides it.
         */
        private void search(String s) {
            PoiSearch.Query query = new PoiSearch.Query(s, "", ((AddressDeliveryAddActivity) getActivity()).getCityCode());
            query.setPageSize(30);
            query.setPageNum(0);
            if (poiSearch == null) {
                poiSearch = new PoiSearch(getActivity().getApplication(), query);
                poiSearch.setOnPoiSearchListener(this);
            } else {
                poiSearch.setQuery(query);
            }
            poiSearch.searchPOIAsyn();
            progressBar1.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Clears the listener so a search still in flight no longer calls back into this
            // fragment.
            if (poiSearch != null) {
                poiSearch.setOnPoiSearchListener(null);
            }
        }

        @Override
        public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

        }

        @Override
        public void onPoiSearched(PoiResult result, int rCode) {
            // Each result replaces the whole list, so the rows always show the latest finished
            // query; a failed search (non-zero code, no result) empties it.
            resoulist = rCode == 0 ? result.getPois() : null;
            mMAdapter.notifyDataSetChanged();
            progressBar1.setVisibility(View.GONE);
        }

        private class MAdapter extends BaseHoldAdapter {

            public MAdapter() {
                super(null);
            }

            @Override
            public int getCount() {
                return CollectionHelp.getSize(resoulist);
            }

            @Override
            public Object getItem(int position) {
                // Rows are bound from this list; onItemClick reads the item back from the row's
                // tag instead.
                return resoulist.get(position);
            }

            @Override
            public IHoldView<PoiItem> createHoldView(int position,
                                                     View convertView, ViewGroup parent) {
                return new HoldView(getActivity());
            }

        }

        private class HoldView extends LinearLayout implements
                IHoldView<PoiItem> {
            private TextView tv_title, tv_content;

            public HoldView(Context context) {
                super(context);
                getActivity().getLayoutInflater().inflate(
                        R.layout.item_title_content, this);
                setOrientation(LinearLayout.VERTICAL);
                int _34 = ViewHelp.getPX(getActivity(), R.dimen.dp34px);
                setPadding(_34, _34, _34, _34);
                tv_title = (TextView) findViewById(R.id.tv_title);
                tv_content = (TextView) findViewById(R.id.tv_content);
            }

            @Override
            public Object binData(PoiItem obj, int position, boolean isonPause) {
                // The tag carries the PoiItem so that onItemClick can recover the clicked place
                // from the row view.
                setTag(obj);
                tv_title.setText(obj.getTitle());
                tv_content.setText(obj.getSnippet());
                return null;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            PoiItem o = (PoiItem) view.getTag();
            FXBM.D();
            // Builds the chosen place's parameters from the POI's city, title, coordinates as
            // strings and city code, and hands them to the host, which records them and closes
            // this list.
            StoresFragment.StoresFragmentParam mStoresFragmentParam = new StoresFragment.StoresFragmentParam(
                    o.getCityName(), o.getTitle(),
                    "" + o.getLatLonPoint().getLongitude(), ""
                    + o.getLatLonPoint().getLatitude(),
                    o.getCityCode());
            ((AddressDeliveryAddActivity) getActivity())
                    .onSelectOK(mStoresFragmentParam);
        }

    }

    private TextView tv_name;
    private TextView tv_number;
    private AutoCompleteTextView tv_phone;
    private TextView tv_address;
    private RadioButton rb_men;
    private RadioButton rb_women;
    /**
     * City code used to scope POI searches; it can stay empty until location or the city picker
     * supplies one.
     */
    private String cityCode;
    /**
     * Coordinates of the chosen place as strings, index 0 from latitude_x and index 1 from
     * longitude_y. It stays null until a POI is picked, location succeeds, or edit data is loaded,
     * and onSubmit refuses to send while it is null.
     */
    private String[] addressXY;
    /**
     * Server id of the address being edited; empty or null means a new address, which decides
     * between add and edit in UpTask.
     */
    private String addressID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addressdelivery_add);
        TitleBarView mTitleBarView = TitleBarView
                .initfromForceAttachBack(this);
        // The cached store parameters supply the starting city code and label, so searches can
        // begin without locating the device.
        setCityCode(UserInfoCache.getInstance(application)
                .getStoresFragmentParam(activity).cityCode);
        ((TextView) findViewById(R.id.tv_city)).setText(UserInfoCache
                .getInstance(application).getStoresFragmentParam(activity).city);
        // With no cached city code, the device is located at once, which also fills the address
        // through onLocationChanged.
        if (StringUtils.isEmpty(cityCode)) {
            onLocationCurPoint(null);
        }
        tv_search = (EditText) findViewById(R.id.tv_search);
        tv_search.addTextChangedListener(this);
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        tv_name = ((TextView) findViewById(R.id.tv_name));
        tv_phone = ((AutoCompleteTextView) findViewById(R.id.tv_phone));
        tv_address = ((TextView) findViewById(R.id.tv_address));
        tv_number = ((TextView) findViewById(R.id.tv_number));
        rb_men = ((RadioButton) findViewById(R.id.rb_1));
        rb_women = ((RadioButton) findViewById(R.id.rb_2));
        // Phone suggestions come from the "tel_tips" string array extra, and the dropdown opens
        // whenever the field gains focus.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line,
                getIntent().getStringArrayExtra("tel_tips"));
        tv_phone.setAdapter(adapter);
        tv_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AutoCompleteTextView view = (AutoCompleteTextView) v;
                if (hasFocus) {
                    view.showDropDown();
                }
            }
        });
        AddressShippingTo mAddressShippingTo = (AddressShippingTo) getIntent()
                .getSerializableExtra("addressShippingTo");
        // Edit mode: prefill every field and take the stored coordinates, so the form can be
        // submitted without a new search.
        if (mAddressShippingTo != null) {
            addressID = mAddressShippingTo.addr_id;
            tv_address.setText(mAddressShippingTo.address);
            tv_number.setText(mAddressShippingTo.number);
            tv_name.setText(mAddressShippingTo.consignee);
            tv_phone.setText(mAddressShippingTo.phone_mob);
            rb_men.setChecked(mAddressShippingTo.isMen());
            rb_women.setChecked(!mAddressShippingTo.isMen());
            addressXY = new String[]{"" + mAddressShippingTo.getlatitude_x(),
                    "" + mAddressShippingTo.getlongitude_y()};
            mTitleBarView.setTitleStr("编辑收货地址");
        }
    }

    private boolean isEdit() {
        return !StringUtils.isEmpty(addressID);
    }

    public void onCityClick(View v) {
        ViewHelp.show(getSupportFragmentManager(),
                CitySelectFragment.getInstance(), R.id.content1, true);
    }

    /**
     * Hides the picker, switches the city, and reruns the current search text so the visible
     * results match the new city.
     */
    @Override
    public void onCitySelect(CitySelectFragment mCitySelectFragment, CityEntity ce) {
        getSupportFragmentManager().beginTransaction()
                .hide(mCitySelectFragment).commit();
        setCityCode(ce.cityCode);
        ((TextView) findViewById(R.id.tv_city)).setText(ce.cityName);
        onSearchTextChange(tv_search.getText().toString());
    }

    public void onAddress(View v) {
        ViewHelp.focus(tv_search);
        ViewHelp.showTipsView(this, "请输入地址，进行搜索定位");
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(tv_search, 0);
    }

    /**
     * Checks run in order and stop at the first failure: a place must be chosen, name and phone
     * must be present, the phone must be exactly 11 characters, then address and number must be
     * present. For example, a 10-digit phone sets an error on tv_phone and sends nothing. A new
     * task starts only while oldUpTask is null, so repeated taps during a submit are ignored.
     */
    public void onSubmit(View v) {
        if (addressXY == null) {
            ViewHelp.setError(tv_search, "请输入地址，进行搜索定位");
        } else if (!ValidatorHelp.validatorIsEmpty(tv_name)
                && !ValidatorHelp.validatorIsEmpty(tv_phone)) {
            if (StringUtils.length(tv_phone.getText()) != 11) {
                ViewHelp.setError(tv_phone, "手机号码格式不对");
            } else if (!ValidatorHelp.validatorIsEmpty(tv_address)
                    && !ValidatorHelp.validatorIsEmpty(tv_number)) {
                if (oldUpTask == null) {
                    oldUpTask = new UpTask(application);
                    oldUpTask.exec(tv_name.getText().toString(), rb_men.isChecked(),
                            tv_address.getText().toString(), tv_number
                                    .getText().toString(), tv_phone.getText()
                                    .toString(), addressXY[0], addressXY[1]);
                }
            }
        }
    }

    /**
     * Submit task in progress, or null; onEnd resets it so a later submit can run.
     */
    private UpTask oldUpTask;

    private class UpTask extends
            AutoAuthoTask<Object[], Void, ResponEntity<Void>> {

        public UpTask(Context c) {
            super(UpTask.class.getName(), c, holdTaskCollection());
        }

        public int exec(String consignee, boolean isMan, String address,
                        String number, String phone_mob, String locate_x,
                        String locate_y) {
            // The array order here must match the order in which onExecuting reads the values
            // back: context, consignee, isMan, addressID, address, number, phone, x, y.
            return super
                    .execTask(new Object[]{getApplication(), consignee, isMan,
                            addressID, address, number, phone_mob, locate_x,
                            locate_y});
        }

        @Override
        public void onPreExecute() {
            oldUpTask = this;
            super.onPreExecute();
            ViewHelp.showTaskProgressBarDelayShow(activity, "提交收货地址",
                    false, this, null);
        }

        @Override
        public ResponEntity<Void> onExecuting(Object[] param) {
            // Starts at -1 so that each pre-increment reads the next slot, beginning at index 0.
            int ip = -1;
            Context c = (Context) param[++ip];
            String consignee = (String) param[++ip];
            boolean isMan = (Boolean) param[++ip];
            String addressID = (String) param[++ip];
            String address = (String) param[++ip];
            String number = (String) param[++ip];
            String phone_mob = (String) param[++ip];
            String locate_x = (String) param[++ip];
            String locate_y = (String) param[++ip];
            // An empty addressID calls add_address; otherwise edit_address updates that id with
            // the same fields.
            return StringUtils.isEmpty(addressID) ? ResponEntity.fromJson(
                    Api.add_address(c, consignee, isMan,
                            address, number, phone_mob,
                            locate_x, locate_y, this),
                    null) :
                    ResponEntity.fromJson(
                            Api.edit_address(c, consignee, isMan,
                                    addressID, address, number, phone_mob,
                                    locate_x, locate_y, this),
                            null);
        }

        @Override
        public void onEnd(ResponEntity<Void> r, boolean isCancel) {
            // The field is cleared only if it still points at this task, so the end of an older
            // task cannot unblock a newer one.
            if (oldUpTask == this) {
                oldUpTask = null;
            }
            ViewHelp.disTaskProgressBar(this);
            // Results are ignored after a cancel or once the activity has exited. Success closes
            // the form with RESULT_OK; failure shows the server message, or a default text when
            // the message is empty.
            if (!isCancel && !isExit()) {
                r.showTips(activity);
                if (r.isSuccess()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ViewHelp.showAlertTipsDialog(
                            activity,
                            StringUtils.isEmpty(r.getMsg()) ? "提交收货地址失败"
                                    : r.getMsg(), "确定", null);
                }
            }
        }

    }

    @Override
    public void onBackStackChanged() {
        // When the search fragment leaves through the back stack, for example by the back key, the
        // reference is dropped so the next typed text creates a new fragment.
        if (mAddressSearchFragment != null && mAddressSearchFragment.isExit()) {
            mAddressSearchFragment = null;
        }
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        LocationHelp.removeLocal(this);
        super.onDestroy();
    }

    /**
     * Records the chosen coordinates and title, then calls onSearchTextChange with an empty string
     * to remove the search list.
     */
    private void onSelectOK(StoresFragment.StoresFragmentParam mStoresFragmentParam) {
        addressXY = new String[]{mStoresFragmentParam.latitude_x,
                mStoresFragmentParam.longitude_y};
        String s = mStoresFragmentParam.addressTitle;
        tv_address.setText(s);
        onSearchTextChange("");
    }

    /**
     * Shows a progress dialog tagged "LocationListener", which onLocationChanged dismisses by the
     * same tag whether location succeeds or fails.
     */
    public void onLocationCurPoint(View v) {
        ViewHelp.showProgressBar(this, "定位中", "LocationListener");
        LocationHelp.local(application, this);
    }

    @Override
    public void onLocationChanged(boolean isSuccess,
                                  LocationHelp.LocationResult locationResult) {
        ViewHelp.disProgressBar("LocationListener");
        if (isSuccess) {
            // A successful fix replaces both the city and the chosen place, just as picking a POI
            // in that city would.
            setCityCode(locationResult.getCityCode());
            ((TextView) findViewById(R.id.tv_city)).setText(locationResult
                    .getCity());
            onSelectOK(new StoresFragment.StoresFragmentParam(locationResult));
        } else {
            ViewHelp.showAlertTipsDialog(activity, "定位失败", "确定", null);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each edit reruns the search immediately, and a null sequence is treated as empty, which
        // closes the list.
        onSearchTextChange(s == null ? "" : s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Empty text removes the fragment, forgets it and pops the back stack. Non-empty text creates
     * and shows the fragment once, then forwards the text so the search reruns.
     */
    private void onSearchTextChange(String s) {
        if (StringUtils.isEmpty(s)) {
            if (mAddressSearchFragment != null) {
                getSupportFragmentManager().beginTransaction()
                        .remove(mAddressSearchFragment).commit();
                mAddressSearchFragment = null;
                getSupportFragmentManager().popBackStack();
            }
        } else {
            if (mAddressSearchFragment == null) {
                mAddressSearchFragment = AddressSearchFragment.getInstance();
                ViewHelp.show(getSupportFragmentManager(),
                        mAddressSearchFragment, R.id.content, true);
            }
            // On the first call the fragment's view does not exist yet; its isExit guard decides
            // whether this forwarded search runs, and onViewCreated searches again with the
            // current text.
            mAddressSearchFragment.onSearchTextChange(s);
        }
    }

    private String getSearchText() {
        return tv_search.getText().toString();
    }

    /**
     * The search list currently shown, or null when none is shown; onSearchTextChange and
     * onBackStackChanged keep it in step with the fragment manager.
     */
    private AddressSearchFragment mAddressSearchFragment;

    private String getCityCode() {
        return cityCode;
    }

    private void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }
}
