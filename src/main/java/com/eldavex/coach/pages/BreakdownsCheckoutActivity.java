/*
 * Runs the purchase screen for a breakdown package. It shows the chosen option and collects
 * billing and card details, and the purchase button is enabled only while the payment fields pass
 * validation. A purchase runs as a chain of asynchronous steps, each started from the previous
 * step's success callback: create an order to get a client token and order id, attach the product,
 * tokenize the card through Braintree, then submit the order with the nonce. Any failure along the
 * way ends in onError, which restores the form. A back press is ignored while the chain runs.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.Card;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.CardBuilder;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.eldavex.coach.R;
import com.eldavex.network.apis.ProductsAPI;
import com.eldavex.network.models.NewOrderRequest;
import com.eldavex.network.models.NewOrderResponse;
import com.eldavex.network.models.OrderProductDetailsRequest;
import com.eldavex.network.models.OrderProductDetailsResponse;
import com.eldavex.network.models.PurchasableBreakdownOption;
import com.eldavex.network.models.PurchasableBreakdowns;
import com.eldavex.network.models.SubmitOrderRequest;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIAnalytics;
import com.eldavex.utils.KOIResourceUtils;
import com.eldavex.utils.KOIToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity is its own listener for clicks, text edits and Braintree callbacks, so all of these
 * calls arrive in the methods below.
 */
public class BreakdownsCheckoutActivity extends AbsBaseActivity implements
        View.OnClickListener, TextWatcher, PaymentMethodNonceCreatedListener, BraintreeErrorListener,
        ActivityCompat.OnRequestPermissionsResultCallback
{

    /**
     * Intent extra key under which callMe stores the selected option and from which onCreate reads
     * it back.
     */
    public static String EXTRA_OPTION_SELECTED = "option_selected";

    /**
     * Container for the summary of the chosen option. It is hidden when no option extra was
     * passed, and showLoading hides it during a purchase.
     */
    @Bind(R.id.breakdown_option)
    RelativeLayout mBreakdownOption;

    @Bind(R.id.breakdowns_option)
    TextView mNumBreakdownsOption;

    @Bind(R.id.turnaround_time_option)
    TextView mTurnaroundTimeOption;

    @Bind(R.id.price_option)
    TextView mPriceOption;

    /**
     * Label shown next to the count; displaySelectedOption replaces its text only when the
     * quantity is one.
     */
    @Bind(R.id.breakdowns_label)
    TextView mBreakdownsLabel;


    // Form variables
    @Bind(R.id.first_name)
    EditText mFirstName;
    @Bind(R.id.last_name)
    EditText mLastName;
    @Bind(R.id.address)
    EditText mAddress;
    @Bind(R.id.city)
    EditText mCity;
    /**
     * Holds the abbreviation picked in the state dialog, and clicking it opens that dialog.
     */
    @Bind(R.id.state)
    EditText mState;
    @Bind(R.id.zip_code)
    EditText mZipCode;
    @Bind(R.id.card_number)
    EditText mCardNumber;
    /**
     * Filled from the month picker dialog; its text is sent as the card's expiration month.
     */
    @Bind(R.id.exp_month)
    EditText mExpMonth;
    /**
     * Filled from the year picker dialog; its text is sent as the card's expiration year.
     */
    @Bind(R.id.exp_year)
    EditText mExpYear;
    @Bind(R.id.card_ccv)
    EditText mCardCVV;




    @Bind(R.id.purchase_button)
    Button mPurchaseButton;

    /**
     * Progress area that showLoading shows in place of the form while requests are running.
     */
    @Bind(R.id.loading)
    LinearLayout mLoading;

    @Bind(R.id.billing_info_scroll_view)
    ScrollView mBillingInfoSV;

    //Arrays
    private String[] mStatesArray;
    /**
     * Month labels loaded from resources, in the order the month dialog lists them.
     */
    private String[] mMonthsArray;
    /**
     * Holds NUMBER_OF_YEARS_FOR_EXP consecutive years, starting at the current calendar year.
     */
    private String[] mYearsArray;

    private final int NUMBER_OF_YEARS_FOR_EXP = 10;
    /**
     * isValidZip requires exactly this length, not a minimum.
     */
    private final int MIN_ZIP_CODE_DIGITS = 5;
    /**
     * Minimum length for the card number to count as valid; no maximum is checked.
     */
    private final int MIN_CREDITCARD_DIGITS = 12;
    private final int MIN_CCV_DIGITS = 3;

    // Selected and pending option indexes of the picker dialogs
    private int mSelectedStateIndex;
    /**
     * The row tapped in the open state dialog, or -1 if none was tapped. It is copied to
     * mSelectedStateIndex only when OK is pressed.
     */
    private int mTempStateIndex;

    private int mTempMonthIndex;
    private int mSelectedMonthIndex;

    private int mTempYearIndex;
    private int mSelectedYearIndex;

    /**
     * The ten input fields; each one gets this activity as its text watcher.
     */
    private List<EditText> mFields;

    /**
     * Taken from the createOrder response and used to create the Braintree fragment.
     */
    private String mClientToken;
    /**
     * Id of the order created for the current purchase attempt, used by both the product-details
     * call and the submit call.
     */
    private String mOrderId;

    /**
     * Cleared when a purchase starts and set again by onError, so onBackPressed ignores back while
     * requests are in flight.
     */
    private boolean isBackButtonEnabled = true;

    private PurchasableBreakdownOption mOptionSelected;

    /**
     * A new fragment is created on every purchase attempt once a client token arrives. Card
     * tokenization reports back to this activity through the listener added to it.
     */
    private BraintreeFragment mBraintreeFragment;

    /**
     * Set by onPaymentMethodNonceCreated just before submitOrder reads it.
     */
    private PaymentMethodNonce mPaymentMethodNonce;

    /**
     * Records nothing for this screen.
     */
    @Override
    protected void logScreen(){

    }

    /**
     * Binds the views and shows the selected option. It then builds the picker arrays, the field
     * list and the input filters, registers the listeners, and sets the button's initial state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_breakdown_checkout);
        // Must follow setContentView, because binding looks up views in the layout that was just
        // inflated.
        ButterKnife.bind(this);

        // Set up toolbar
        Toolbar toolbar = getActionBarToolbar();

        toolbar.setTitle(R.string.title_order_breakdowns);

        toolbar.setNavigationIcon(R.drawable.ic_action_cancel_x);

        // The toolbar's cancel icon calls finish directly and does not check isBackButtonEnabled.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BreakdownsCheckoutActivity.this.finish();
            }
        });

        // The option extra is optional; without it the summary container is hidden and the fields
        // are left unset.
        if (getIntent().getParcelableExtra(EXTRA_OPTION_SELECTED) != null)
        {
            mOptionSelected = getIntent().getParcelableExtra(EXTRA_OPTION_SELECTED);
            displaySelectedOption();
        }
        else
        {
            mBreakdownOption.setVisibility(View.GONE);
        }

        //Set up resources arrays
        setUpResourceArrays();

        //Setup views
        setUpFieldsList();

        //Set up input fields
        setUpInputFilters();

        //Initialize the selection variables
        mSelectedStateIndex = -1;
        // A value of -1 means no choice: the dialogs open with no row checked, and onPositive
        // ignores a pending index below zero.
        mTempStateIndex = -1;

        mTempMonthIndex = -1;
        mSelectedMonthIndex  = -1;

        mTempYearIndex = -1;
        mSelectedYearIndex = -1;

        // Registers the watcher on every field, so any edit, including text set by a picker
        // dialog, reruns checkValidInput.
        for(EditText field : mFields){
            field.addTextChangedListener(this);
        }

        mState.setOnClickListener(this);
        mExpMonth.setOnClickListener(this);
        mExpYear.setOnClickListener(this);
        mPurchaseButton.setOnClickListener(this);

        // Sets the starting button state, which is gray and disabled because the payment fields
        // start empty.
        checkValidInput();

    }

    /**
     * Needs mOptionSelected to be set; fills the count, the turnaround range and the price from
     * its attributes.
     */
    private void displaySelectedOption()
    {
        mNumBreakdownsOption.setText(mOptionSelected.attributes.unitQuantity.toString());

        // Only a quantity of one switches the label to the singular text; any other count keeps
        // the layout's own text.
        if (mOptionSelected.attributes.unitQuantity == 1)
        {
            mBreakdownsLabel.setText(R.string.bp_breakdown);
        }

        mTurnaroundTimeOption.setText(PurchasableBreakdowns.getTurnAroundTime(mOptionSelected.attributes.minTurnaroundTime, mOptionSelected.attributes.maxTurnaroundTime));

        mPriceOption.setText(PurchasableBreakdowns.getPrice(mOptionSelected.attributes.price));
    }

    /**
     * Dispatches on the clicked view's id: the three picker fields open their dialogs, and the
     * purchase button starts the order chain.
     */
    @Override
    public void onClick(View view)
    {
        int id = view.getId();

        if (id == mState.getId())
        {
            showStatesDialog();
        }
        else if(id == mExpMonth.getId())
        {
            showMonthDialog();
        }
        else if(id == mExpYear.getId())
        {
            showYearDialog();
        }
        else if(id == mPurchaseButton.getId())
        {
            // Disables back and shows the spinner before any request is sent. Both stay that way
            // until onError runs or the activity finishes.
            isBackButtonEnabled = false;
            showLoading(true);

            //hide the keyboard
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the card field's window token to close the keyboard; any view attached to this
            // window would serve.
            imm.hideSoftInputFromWindow(mCardNumber.getWindowToken(), 0);

            getClientToken();
        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { /* ignore */ }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { /* ignore */ }

    @Override
    public void afterTextChanged(Editable editable)
    {
        checkValidInput();
    }

    /**
     * First step of the chain. It creates an order for the current user and their current role's
     * team, and the response supplies the Braintree client token and the order id that later steps
     * use.
     */
    private void getClientToken()
    {
        NewOrderRequest order = new NewOrderRequest(User.getCurrentUser().id, User.getCurrentUser().currentRole.teamId);

        ProductsAPI.createOrder(order).enqueue(new retrofit2.Callback<NewOrderResponse>()
        {
            @Override
            public void onResponse(Call<NewOrderResponse> call, Response<NewOrderResponse> response)
            {

                if (response.isSuccessful())
                {
                    NewOrderResponse orderResponse = response.body();
                    mClientToken = orderResponse.getClientId();
                    mOrderId = orderResponse.getId();


                    try{
                        // Creating the fragment checks the token. An InvalidArgumentException is
                        // reported through onError and stops the chain before any product is
                        // added.
                        mBraintreeFragment = BraintreeFragment.newInstance(BreakdownsCheckoutActivity.this,
                                mClientToken);
                        mBraintreeFragment.addListener(BreakdownsCheckoutActivity.this);

                    } catch (InvalidArgumentException e) {
                        onError(e);
                        e.printStackTrace();
                        return;
                    }

                    // Runs only after the fragment and its listener exist, so the later tokenize
                    // call has a fragment to use.
                    addProductInfo();
                }
                else
                {
                    // An unsuccessful HTTP response is turned into an error that carries the
                    // response's status message.
                    onError(new Exception(response.message()));
                }
            }

            @Override
            public void onFailure(Call<NewOrderResponse> call, Throwable t)
            {
                onError(new Exception(t.getMessage()));
            }
        });
    }

    private void addProductInfo()
    {
        // Attaches the selected option to the order with a quantity of one.
        OrderProductDetailsRequest orderProductDetailsRequest = new OrderProductDetailsRequest(Integer.valueOf(mOptionSelected.id), 1);

        ProductsAPI.setOrderProductDetails(mOrderId, orderProductDetailsRequest).enqueue(new retrofit2.Callback<OrderProductDetailsResponse>()
        {
            @Override
            public void onResponse(Call<OrderProductDetailsResponse> call, Response<OrderProductDetailsResponse> response)
            {
                if (response.isSuccessful())
                {
                    // Card tokenization begins only after the product is attached to the order.
                    getPaymentMethodNonce();
                }
                else
                {
                    onError(new Exception(response.message()));
                }
            }

            @Override
            public void onFailure(Call<OrderProductDetailsResponse> call, Throwable t)
            {
                onError(new Exception(t.getMessage()));
            }
        });
    }

    /**
     * Builds the card from the form's raw text and starts asynchronous tokenization. The result
     * arrives in onPaymentMethodNonceCreated, or in onError through the listener added in
     * getClientToken.
     */
    private void getPaymentMethodNonce()
    {
        CardBuilder cardBuilder = new CardBuilder()
                .cardNumber(mCardNumber.getText().toString())
                .expirationMonth(mExpMonth.getText().toString())
                .expirationYear(mExpYear.getText().toString())
                .cvv(mCardCVV.getText().toString())
                .postalCode(mZipCode.getText().toString());

        Card.tokenize(mBraintreeFragment, cardBuilder);
    }

    /**
     * Last step of the chain. It submits the order with the nonce and, on success, shows a toast
     * and leaves for the plans screen.
     */
    private void submitOrder()
    {
        SubmitOrderRequest submitOrderRequest = new SubmitOrderRequest(mPaymentMethodNonce.getNonce());

        ProductsAPI.submitOrder(mOrderId, submitOrderRequest).enqueue(new retrofit2.Callback<String>()
        {
            @Override
            public void onResponse(Call<String> call, Response<String> response)
            {
                // The analytics properties are built before the success check, so both outcomes
                // are tracked with the same details. For example, a price of 29 is recorded as
                // "$29".
                Integer units = mOptionSelected.attributes.unitQuantity;
                Map<String, Object> properties = new HashMap<>();
                properties.put("Number of Breakdowns", units);
                properties.put("Turnaround Time", PurchasableBreakdowns.getTurnAroundTime(mOptionSelected.attributes.minTurnaroundTime,
                        mOptionSelected.attributes.maxTurnaroundTime));
                properties.put("Price", "$" + mOptionSelected.attributes.price);

                if (response.isSuccessful())
                {
                    properties.put("Transaction Completion", "Transaction Succeeded");
                    // A quantity above one gets the plural message with the count filled in; any
                    // other quantity gets the singular message.
                    if (units > 1)
                    {
                        KOIToastUtils.longToast(BreakdownsCheckoutActivity.this, KOIResourceUtils.getString(R.string.breakdowns_added_plural, mOptionSelected.attributes.unitQuantity));
                    }
                    else
                    {
                        KOIToastUtils.longToast(BreakdownsCheckoutActivity.this, KOIResourceUtils.getString(R.string.breakdowns_added_singular));
                    }

                    goBackToPlansAndPackages();
                }
                else
                {
                    properties.put("Transaction Completion", "Transaction Failed");
                    onError(new Exception(response.message()));
                }

                // Tracked for any HTTP response, successful or not. A network failure goes to
                // onFailure and is not tracked.
                KOIAnalytics.getInstance().trackMap("Breakdown Package Purchased", properties);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t)
            {
                onError(new Exception(t.getMessage()));
            }
        });
    }

    /**
     * Tapping a row only records it in mTempStateIndex. OK commits it to the field, and cancel
     * closes the dialog without changing the field.
     */
    private void showStatesDialog(){
        new MaterialDialog.Builder(this)
                .title(R.string.state)
                .items(mStatesArray)
                .itemsCallbackSingleChoice(mSelectedStateIndex, new MaterialDialog.ListCallbackSingleChoice()
                {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                    {
                        mTempStateIndex = which;
                        return true;
                    }
                })
                .callback(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onNeutral(MaterialDialog dialog)
                    {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        // For example, tapping row 4 and then OK sets mSelectedStateIndex to 4 and
                        // writes the fourth-index abbreviation into mState. Pressing OK without a
                        // tap keeps the earlier choice.
                        if (mTempStateIndex >= 0)
                        {
                            mSelectedStateIndex = mTempStateIndex;
                            mState.setText(mStatesArray[mSelectedStateIndex]);
                        }
                        // Cleared after OK, so the next opening starts with no pending choice.
                        mTempStateIndex = -1;

                        dialog.dismiss();
                    }
                })
                .alwaysCallSingleChoiceCallback()
                .positiveText(R.string.action_ok)
                .neutralText(R.string.action_cancel)
                .autoDismiss(false)
                .show();
    }

    /**
     * Same commit-on-OK pattern as the state dialog, over the month labels.
     */
    private void showMonthDialog()
    {
        new MaterialDialog.Builder(this)
                .title(R.string.exp_month)
                .items(mMonthsArray)
                .itemsCallbackSingleChoice(mSelectedMonthIndex, new MaterialDialog.ListCallbackSingleChoice()
                {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                    {
                        mTempMonthIndex = which;
                        return true;
                    }
                })
                .callback(new MaterialDialog.ButtonCallback()
                {
                    @Override
                    public void onNeutral(MaterialDialog dialog)
                    {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(MaterialDialog dialog)
                    {
                        // A pending index of -1 means no row was tapped since the last OK, so the
                        // current month stays.
                        if (mTempMonthIndex >= 0)
                        {
                            mSelectedMonthIndex = mTempMonthIndex;
                            mExpMonth.setText(mMonthsArray[mSelectedMonthIndex]);
                        }
                        mTempMonthIndex = -1;

                        dialog.dismiss();
                    }
                })
                .alwaysCallSingleChoiceCallback()
                .positiveText(R.string.action_ok)
                .neutralText(R.string.action_cancel)
                .autoDismiss(false)
                .show();
    }

    /**
     * Same commit-on-OK pattern, over the generated year list.
     */
    private void showYearDialog(){
            new MaterialDialog.Builder(this)
                    .title(R.string.exp_year)
                    .items(mYearsArray)
                    .itemsCallbackSingleChoice(mSelectedYearIndex, new MaterialDialog.ListCallbackSingleChoice()
                    {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text)
                        {
                            mTempYearIndex = which;
                            return true;
                        }
                    })
                    .callback(new MaterialDialog.ButtonCallback()
                    {
                        @Override
                        public void onNeutral(MaterialDialog dialog)
                        {
                            dialog.dismiss();
                        }

                        @Override
                        public void onPositive(MaterialDialog dialog)
                        {
                            // Only a tapped row replaces the year. mExpYear's text is what gets
                            // sent to tokenization.
                            if (mTempYearIndex >= 0)
                            {
                                mSelectedYearIndex = mTempYearIndex;
                                mExpYear.setText(mYearsArray[mSelectedYearIndex]);
                            }
                            mTempYearIndex = -1;

                            dialog.dismiss();
                        }
                    })
                    .alwaysCallSingleChoiceCallback()
                    .positiveText(R.string.action_ok)
                    .neutralText(R.string.action_cancel)
                    .autoDismiss(false)
                    .show();
    }

    /**
     * Shows the same generic transaction message for every failure, whatever its cause.
     */
    private void showErrorDialog(){
        new MaterialDialog.Builder(this)
                .content(R.string.error_transaction)
                .positiveText(R.string.action_ok)
                .show();
    }

    /**
     * Collects the ten inputs so onCreate can attach the text watcher to each of them in one loop.
     */
    private void setUpFieldsList(){
        mFields = new ArrayList<>();
        mFields.add(mFirstName);
        mFields.add(mLastName);
        mFields.add(mAddress);
        mFields.add(mCity);
        mFields.add(mState);
        mFields.add(mZipCode);
        mFields.add(mCardNumber);
        mFields.add(mExpMonth);
        mFields.add(mExpYear);
        mFields.add(mCardCVV);
    }

    //Gets states array (abbreviations), months and a list of years so user can choose them
    private void setUpResourceArrays(){
        // Loads the state and month labels from resources and generates the year list.
        mStatesArray = getResources().getStringArray(R.array.state_abbreviations);
        mMonthsArray = getResources().getStringArray(R.array.months_array);
        mYearsArray = new String[NUMBER_OF_YEARS_FOR_EXP];
        // If the calendar year is Y, the array holds Y, Y+1 and so on up to Y+9.
        int startYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < NUMBER_OF_YEARS_FOR_EXP; i++) {
            mYearsArray[i] = String.valueOf(startYear++);
        }
    }

    //Set up text views so that names can only be letters, zip code only digits, etc
    private void setUpInputFilters(){
        // Rejects the whole inserted chunk if any character in it is not a letter or a space.
        // Returning an empty string drops the insertion, and null accepts it unchanged; for
        // example, pasting "Ann1" inserts nothing.
        InputFilter lettersOnlyFilter = new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++)
                {
                    if (!Character.isLetter(source.charAt(i)) && source.charAt(i) != ' ')
                    {
                        return "";
                    }
                }
                return null;
            }
        };

        // Works the same way but allows digits only, so pasting "12a" into the zip field inserts
        // nothing.
        InputFilter numbersOnlyFilter = new InputFilter()
        {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                for (int i = start; i < end; i++)
                {
                    if (!Character.isDigit(source.charAt(i)))
                    {
                        return "";
                    }
                }
                return null;
            }
        };

        // Address and state get no character filter.
        addFilter(mFirstName, lettersOnlyFilter);
        addFilter(mLastName, lettersOnlyFilter);
        addFilter(mCity, lettersOnlyFilter);
        addFilter(mZipCode, numbersOnlyFilter);
        addFilter(mCardNumber, numbersOnlyFilter);
        addFilter(mCardCVV, numbersOnlyFilter);

    }

    /**
     * Appends the new filter instead of replacing the array, so filters already on the field, such
     * as length limits from the layout, keep working.
     */
    private void addFilter(EditText editText, InputFilter newFilter)
    {
        InputFilter[] oldInputFilters = editText.getFilters();
        InputFilter[] newInputFilters = new InputFilter[oldInputFilters.length + 1];
        System.arraycopy(oldInputFilters, 0, newInputFilters, 0, oldInputFilters.length);
        newInputFilters[newInputFilters.length - 1] = newFilter;
        editText.setFilters(newInputFilters);
    }

    /**
     * Enables the button only when the zip, card number, month, year and CVV are filled in and
     * pass their length checks. Names, address, city and state are not checked.
     */
    private void checkValidInput(){

        int buttonColor;
        boolean isEnabled;

        if(!areAnyImportantFieldsEmpty() && isValidCVV() && isValidZip() &&
                isValidCardNumber()){
            buttonColor = R.color.eldavex_blood_orange;
            isEnabled = true;
        } else {
            buttonColor = R.color.gray;
            isEnabled = false;
        }

        // The button color is swapped along with the enabled state so the user can see whether
        // purchase is allowed.
        mPurchaseButton.setBackgroundColor(KOIResourceUtils.getColor(buttonColor));
        mPurchaseButton.setEnabled(isEnabled);
        mPurchaseButton.setClickable(isEnabled);
    }

    /**
     * Trims the text and requires exactly five characters: "1234" and "123456" fail, and "12345"
     * passes.
     */
    private boolean isValidZip(){
        String zipText = mZipCode.getText().toString().trim();
        return zipText.length() == MIN_ZIP_CODE_DIGITS;
    }

    /**
     * Needs at least three characters after trimming, so "12" fails and "123" passes; no upper
     * bound is checked here.
     */
    private boolean isValidCVV(){
        String zipText = mCardCVV.getText().toString().trim();
        return zipText.length() >= MIN_CCV_DIGITS;
    }

    /**
     * Needs at least twelve characters after trimming, so an eleven-digit number still leaves the
     * button disabled.
     */
    private boolean isValidCardNumber(){
        String zipText = mCardNumber.getText().toString().trim();
        return zipText.length() >= MIN_CREDITCARD_DIGITS;
    }

    /**
     * Only the payment fields count as required here.
     */
    private boolean areAnyImportantFieldsEmpty(){
        return (isEditTextEmpty(mZipCode) || isEditTextEmpty(mCardNumber) || isEditTextEmpty(mExpMonth) ||
                isEditTextEmpty(mExpYear) || isEditTextEmpty(mCardCVV));
    }

    /**
     * Trims first, so a field holding only spaces counts as empty.
     */
    private boolean isEditTextEmpty(EditText editText){
        String text = editText.getText().toString().trim();
        return TextUtils.isEmpty(text);
    }

    private void fillInDummyInfo(){
        mFirstName.setText("Alex");
        mLastName.setText("Sample");
        mAddress.setText("100 Example Ave Apt 1A");
        mCity.setText("Springfield");
        mState.setText("NY");
        mZipCode.setText("12345");
        mCardNumber.setText("4111111111111111");
        mExpMonth.setText("01");
        mExpYear.setText("2019");
        mCardCVV.setText("123");
    }


    /**
     * Opens the plans screen with its flag set to true and closes this activity.
     */
    private void goBackToPlansAndPackages() {
        PlansAndPackagesActivity.callMe(this, true);
        finish();
    }

    /**
     * Swaps the form, the option summary and the button for the progress area, or the other way
     * round.
     */
    private void showLoading(boolean isLoading){
        mBillingInfoSV.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        mBreakdownOption.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        mPurchaseButton.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        mLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Clearing these fields triggers the text watcher, which disables the button again until they
     * are refilled.
     */
    private void clearCreditCardInfo(){
        mCardNumber.setText("");
        mCardCVV.setText("");
        mExpYear.setText("");
        mExpMonth.setText("");
    }

    /**
     * Shared handler for network failures, HTTP errors and Braintree errors. It re-enables back,
     * brings the form back and shows the error dialog.
     */
    @Override
    public void onError(Exception error) {
        isBackButtonEnabled = true;

        // Only this exact message clears the card fields; any other error keeps what the user
        // typed.
        if(TextUtils.equals(error.getMessage(), "Credit card is invalid")){
           clearCreditCardInfo();
        }

        showLoading(false);
        showErrorDialog();
    }

    /**
     * Called by Braintree once the card is tokenized; storing the nonce before submitOrder lets
     * that method read it.
     */
    @Override
    public void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce) {
        mPaymentMethodNonce = paymentMethodNonce;
        submitOrder();
    }

    /**
     * Starts the checkout with the chosen option passed as a parcelable extra under
     * EXTRA_OPTION_SELECTED.
     */
    public static void callMe(Context context, PurchasableBreakdownOption selectedOption)
    {
        Intent intent = new Intent(context, BreakdownsCheckoutActivity.class);
        intent.putExtra(EXTRA_OPTION_SELECTED, selectedOption);
        context.startActivity(intent);
    }

    /**
     * While a purchase is running, the back press is dropped.
     */
    @Override
    public void onBackPressed(){
        if(isBackButtonEnabled)
            super.onBackPressed();
    }
}
