/*
 * Shows a loyalty-card panel that either collects an unlock code or displays the card's reward,
 * depending on the Action passed in the fragment arguments. In INPUT mode the code is typed into
 * an EditText, or a barcode scan result is written into it, and the text is mirrored one character
 * per box. Pressing the confirm button restarts a loader that sends the code to a remote
 * validation endpoint and reads a boolean "status" from the JSON reply. On success the fragment
 * switches mAction to REWARD and rebuilds its view, and any registered LoyaltyCallbacks hears the
 * outcome either way. The arguments must carry the Action, the card id under LoyaltyTable.ID and a
 * "page" string.
 */
package com.oa.client.ui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrofen.utils.OpenUDID.OpenUDID_manager;
import com.fenrofen.utils.hardware.Device;
import com.fenrofen.utils.notification.Toaster;
import com.fenrofen.utils.stream.Net;
import com.fenrofen.utils.task.GenericLoader;
import com.oa.client.R;
import com.oa.client.model.helper.OAConfig;
import com.oa.client.model.helper.OAConfig.Color;
import com.oa.client.model.table.module.LoyaltyTable;
import com.oa.client.ui.base.OAInnerThemeFragment;
import com.oa.client.ui.zbar.BarcodeScanActivity;
import com.oa.client.widget.view.LoyaltyStampView;

import org.json.JSONObject;

import java.net.URLEncoder;

@SuppressWarnings("deprecation")
public class DetailLoyaltyFragment extends OAInnerThemeFragment implements OnClickListener, LoaderCallbacks<Boolean>
{
    /**
     * Argument key for the Action; onCreate throws when it is absent.
     */
    public static final String LOYALTY_DETAIL_ACTION = "com.octopusapps.loyalty_detail_action_key";
    /**
     * Argument key for a flag that, when true, makes the validation request carry the award
     * parameter.
     */
    public static final String LOYALTY_DETAIL_AWARD = "com.octopusapps.loyalty_detail_award_key";
    /**
     * Request code that onActivityResult matches to recognise the scanner's result.
     */
    public static final int BARCODE_SCAN_REQUEST_CODE = 51914;
    /**
     * Loader id used both to restart validation on each confirm and to destroy the loader in
     * onDestroy.
     */
    public static final int CODE_VALIDATOR_LOADER = 40537223;
    private boolean mAward;
    private EditText mInputText;
    /**
     * Row of TextViews that mirror the typed code, one character per child; only set in INPUT
     * mode.
     */
    private ViewGroup mCodeText;
    private LoyaltyCallbacks mCallback;
    private Action mAction;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Requires non-null arguments; a missing action fails here rather than later in
        // viewCreated.
        mAction = (Action) getArguments().getSerializable(LOYALTY_DETAIL_ACTION);

        if (mAction == null)
            throw new IllegalArgumentException("LoyaltyDetail arguments must have an DetailLoyaltyFragment.Action defined");

        // An absent key reads as false, so the award parameter is left off the request.
        mAward = getArguments().getBoolean(LOYALTY_DETAIL_AWARD);
    }

    public void setCallback(LoyaltyCallbacks aCallback)
    {
        mCallback = aCallback;
    }

    /**
     * Receives every validation result, true and false alike, on the main thread through the
     * view's post queue.
     */
    public static interface LoyaltyCallbacks
    {
        public void onStampValidated(boolean status);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        Device.hideKeyboard(getView());
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Tablets get their own container layout; both must provide the close button and the
        // content stub.
        return inflater.inflate(isTablet() ? R.layout.detail_loyalty_container_tablet : R.layout.detail_loyalty_container, container, false);
    }

    @Override
    public void viewCreated(View view, Bundle savedInstanceState)
    {
        view.findViewById(R.id.detail_loyalty_close).setOnClickListener(this);

        ViewStub stub = (ViewStub) view.findViewById(R.id.detail_loyalty_content);

        // Because the stub's layout comes from mAction, the value switched in onLoadFinished
        // decides which layout appears when the view is created again.
        stub.setLayoutResource(mAction.layout);
        initialize(stub.inflate(), getArguments());
    }

    /**
     * Sets up the inflated content for the current action.
     *
     * @param content The inflated content view
     * @param data    The information to display
     */
    private void initialize(View content, Bundle data)
    {
        switch (mAction)
        {
            case INPUT:
                TextView btn = (TextView) content.findViewById(R.id.detail_loyalty_code_scan_ok);

                // Without a camera the scan button and its separators are hidden, leaving typed
                // input as the only way to enter a code.
                if (!Device.hasCamera(getActivity()))
                {
                    content.findViewById(R.id.detail_loyalty_code_or).setVisibility(View.GONE);
                    content.findViewById(R.id.divider).setVisibility(View.GONE);
                    content.findViewById(R.id.divider2).setVisibility(View.GONE);
                    content.findViewById(R.id.detail_loyalty_code_scan_text).setVisibility(View.GONE);
                    btn.setVisibility(View.GONE);
                }
                else
                {
                    btn.setBackgroundColor(OAConfig.getColor(Color.BG));
                    btn.setTextColor(OAConfig.getColor(Color.TEXT));
                    btn.setOnClickListener(this);
                }

                // The typed-code confirm button is always themed and wired, with or without a
                // camera.
                btn = (TextView) content.findViewById(R.id.detail_loyalty_code_input_ok);
                btn.setBackgroundColor(OAConfig.getColor(Color.BG));
                btn.setTextColor(OAConfig.getColor(Color.TEXT));
                btn.setOnClickListener(this);

                mInputText = (EditText) content.findViewById(R.id.detail_loyalty_code_input);
                // The watcher writes each change of the EditText into the boxes in mCodeText.
                mInputText.addTextChangedListener(mInputCodeWatcher);
                mCodeText = (ViewGroup) content.findViewById(R.id.detail_loyalty_code_input_container);
                // Tapping the row of boxes focuses the EditText and opens the keyboard, see
                // onClick.
                mCodeText.setOnClickListener(this);

                break;
            case REWARD:
                TextView txt = (TextView) content.findViewById(R.id.detail_loyalty_desc);

                // Scrolling movement lets a long award message scroll inside the TextView.
                txt.setMovementMethod(new ScrollingMovementMethod());
                txt.setText(data.getString(LoyaltyTable.MESSAGE_AWARD.fieldName));

                txt = (TextView) content.findViewById(R.id.detail_loyalty_subtitle);
                txt.setText(data.getString(LoyaltyTable.NAME.fieldName));

                LoyaltyStampView lview = (LoyaltyStampView) content.findViewById(R.id.detail_loyalty_icon);

                lview.configureStamp(LoyaltyStampView.Stamp.REWARD, 0, data.getString(LoyaltyTable.ICON_AWARD.fieldName), false);
                break;
            default:
        }
    }

    TextWatcher mInputCodeWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Each child shows the character at its own index, or nothing past the end: with four
            // boxes and text "AB" the boxes read A, B, empty, empty. Characters beyond the box
            // count are not shown but stay in the EditText and are still sent for validation.
            for (int x = 0; x < mCodeText.getChildCount(); x++)
                ((TextView) mCodeText.getChildAt(x)).setText(x < s.length() ? "" + s.charAt(x) : "");
        }
    };

    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.detail_loyalty_close)
            hideDetail();
        else if (id == R.id.detail_loyalty_code_input_ok)
        {
            // Refreshing starts before the request and ends in onLoadFinished; restartLoader, not
            // initLoader, makes each press build a new loader that reads the current input text.
            setActivityRefreshing(true);
            Device.hideKeyboard(mInputText);
            getLoaderManager().restartLoader(CODE_VALIDATOR_LOADER, null, this);
        }
        else if (id == R.id.detail_loyalty_code_scan_ok)
            startActivityForResult(new Intent(getActivity(), BarcodeScanActivity.class), BARCODE_SCAN_REQUEST_CODE);
        else if (id == R.id.detail_loyalty_code_input_container)
        {
            mInputText.requestFocus();
            Device.showKeyboard(mInputText);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful scan with data fills the input, and the watcher then mirrors it into
        // the boxes; validation still waits for the confirm button.
        if (requestCode == BARCODE_SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null)
            mInputText.setText(data.getStringExtra("com.octopusapps.BarcodeScanActivity.barcode_scan_data_key"));
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Destroying the loader stops results from being delivered after the fragment is gone.
        getLoaderManager().destroyLoader(CODE_VALIDATOR_LOADER);
    }

    public Loader<Boolean> onCreateLoader(int id, Bundle args)
    {
        // Card id and page come from the fragment arguments; the UDID identifies the device in the
        // request.
        String lcard = getArguments().getString(LoyaltyTable.ID.fieldName);
        String page = getArguments().getString("page");
        return new AnotherMiniHappyStampValidatorLoader(getActivity(), OpenUDID_manager.getOpenUDID(), page, lcard, mInputText.getText().toString(), mAward);
    }

    public void onLoadFinished(Loader<Boolean> loader, final Boolean res)
    {
        // Posting to the view's queue runs the UI changes on the main thread after the loader
        // callback returns.
        getView().post(new Runnable()
        {
            public void run()
            {
                setActivityRefreshing(false);

                // The callback is told before the branch, so it hears failures as well as
                // successes.
                if (mCallback != null)
                    mCallback.onStampValidated(res);

                if (res)
                {
                    // Switching to REWARD before the rebuild makes viewCreated inflate the reward
                    // layout.
                    mAction = Action.REWARD;
                    restartView();
                }
                else
                    Toaster.showText(getActivity(), R.string.loyalty_code_invalid);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader)
    {
    }

    public static enum Action
    {
        /**
         * Each constant carries the layout that viewCreated inflates into the content stub.
         */
        INPUT(R.layout.detail_loyalty_code), REWARD(R.layout.detail_loyalty_reward);

        int layout;

        private Action(int layout)
        {
            this.layout = layout;
        }
    }

    /**
     * Performs one GET against the validation endpoint off the main thread and reduces the JSON
     * reply to its status flag.
     */
    private static class AnotherMiniHappyStampValidatorLoader extends GenericLoader<Boolean>
    {
        /**
         * Placeholders take, in order, the device id, page, card id and unlock code; only the code
         * is URL-encoded before insertion.
         */
        private static final String API_VALIDATE = "https://api.loyalty.example/api?method=valid_loyaltycard&udid=%s&page=%s&loyaltycard=%s&unlock=%s";
        /**
         * Appended only when the award flag is set.
         */
        private static final String REWARD = "&award=1";
        private String mUdid, mPage, mLoyaltyCard, mCode;
        private boolean mAward;

        public AnotherMiniHappyStampValidatorLoader(Context context, String udid, String page, String loyaltycard, String code, boolean award)
        {
            super(context);

            mUdid = udid;
            mPage = page;
            mLoyaltyCard = loyaltycard;
            mCode = code;
            mAward = award;
        }

        @Override
        public Boolean loadInBackground()
        {
            Boolean result = false;

            try
            {
                // The code is user input, so it is encoded to keep it a single query value
                String url = String.format(API_VALIDATE, mUdid, mPage, mLoyaltyCard, URLEncoder.encode(mCode, "UTF-8"));

                if (mAward)
                    url = url + REWARD;

                // The result is true only when the reply parses as JSON and its "status" is
                // boolean true.
                result = (new JSONObject(Net.get(url))).getBoolean("status");
            }
            catch (Exception e)
            {
                // Any failure, whether network, encoding, malformed JSON or a missing key, reports
                // false, which the fragment shows as an invalid-code toast.
                result = false;
            }

            return result;
        }
    }
}
