/*
 * Shows three purchasable breakdown packages for the current user's team and sport, lets the user
 * pick one, and passes that pick to the checkout screen. onCreate binds the views, wires the
 * clicks and calls loadData. If no sport id is known yet, loadSportId first fetches the leagues,
 * saves a league-to-sport map and calls loadData again. The products response is stored in
 * mPurchasableBreakdowns, which fills the cards and which optionSelected later indexes into. The
 * checkout button depends only on mSelectedOption.
 */
package com.eldavex.coach.pages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldavex.coach.R;
import com.eldavex.network.apis.LeaguesAPI;
import com.eldavex.network.apis.ProductsAPI;
import com.eldavex.network.models.League;
import com.eldavex.network.models.PurchasableBreakdownOption;
import com.eldavex.network.models.PurchasableBreakdowns;
import com.eldavex.network.models.Sport;
import com.eldavex.network.models.User;
import com.eldavex.utils.KOIDateUtils;
import com.eldavex.utils.KOILogUtils;
import com.eldavex.utils.KOIResourceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class OrderBreakdownsActivity extends AbsBaseActivity implements View.OnClickListener{

    @Bind(R.id.loading)
    LinearLayout mLoadingBar;
    @Bind(R.id.purchasable_breakdowns_layout)
    LinearLayout mPurchasableBreakdownsLayout;
    @Bind(R.id.breakdowns_expiration)
    TextView mBreakdownsExpiration;
    @Bind(R.id.checkout_button)
    Button mCheckoutButton;
    @Bind(R.id.contact_us_layout)
    LinearLayout mContactUsLayout;
    @Bind(R.id.price_layout_option_1)
    LinearLayout mPriceLayout;
    @Bind(R.id.breakdowns_label_option_1)
    TextView mBreakdownsLabel1;
    @Bind(R.id.turnaround_time_option_1) TextView mTurnaroundTimeOption1;
    @Bind(R.id.price_option_1) TextView mPriceOption1;
    @Bind(R.id.breakdown_option_1) RelativeLayout mBreakdownOption1;
    @Bind(R.id.breakdowns_option_1) TextView mNumBreakdownsOption1;
    @Bind(R.id.turnaround_time_option_2) TextView mTurnaroundTimeOption2;
    @Bind(R.id.price_option_2) TextView mPriceOption2;
    @Bind(R.id.breakdown_option_2) RelativeLayout mBreakdownOption2;
    @Bind(R.id.breakdowns_option_2) TextView mNumBreakdownsOption2;
    @Bind(R.id.turnaround_time_option_3) TextView mTurnaroundTimeOption3;
    @Bind(R.id.price_option_3) TextView mPriceOption3;
    @Bind(R.id.breakdown_option_3) RelativeLayout mBreakdownOption3;
    @Bind(R.id.breakdowns_option_3) TextView mNumBreakdownsOption3;

    /**
     * Null until the products response arrives; every index into breakdownOptions assumes it holds
     * at least three options.
     */
    private PurchasableBreakdowns mPurchasableBreakdowns;

    public static void callMe(Context context) {
        Intent i = new Intent(context, OrderBreakdownsActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_order_breakdowns);
        // Must run after setContentView and before any bound field is used, since it fills the
        // @Bind fields from the new layout.
        ButterKnife.bind(this);

        Toolbar toolbar = getActionBarToolbar();
        toolbar.setTitle(R.string.title_order_breakdowns);
        toolbar.setNavigationIcon(R.drawable.ic_action_cancel_x);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tags hold the 1-based option number that onClick reads back and optionSelected turns
        // into a list index, e.g. tag 2 selects breakdownOptions.get(1).
        mBreakdownOption1.setTag(1);
        mBreakdownOption2.setTag(2);
        mBreakdownOption3.setTag(3);
        mBreakdownOption1.setOnClickListener(this);
        mBreakdownOption2.setOnClickListener(this);
        mBreakdownOption3.setOnClickListener(this);
        mContactUsLayout.setOnClickListener(this);
        mCheckoutButton.setOnClickListener(this);

        // loadData only queues the request, so enableButton runs while mSelectedOption is still
        // null and checkout starts gray and disabled.
        loadData();
        enableButton();
    }

    private PurchasableBreakdownOption mSelectedOption;

    /**
     * Shows the spinner, then requests breakdown packages filtered by product family and sport for
     * the current role's team; the result is handled in the callback. A sport id of -1 or lower
     * sends control to loadSportId, which calls this method again.
     */
    private void loadData() {
        showLoadingBar(true);
        int sportId = Sport.getCurrentSportId();
        if (sportId > -1) {
            HashMap<String, String> options = new HashMap<>();
            options.put("filter[productFamily]", "breakdown package");
            options.put("filter[sportId]", String.valueOf(sportId));
            options.put("teamId", String.valueOf(User.getCurrentUser().currentRole.team.id));
            ProductsAPI.getPurchasableBreakdowns(options).enqueue(new retrofit2.Callback<PurchasableBreakdowns>() {
                @Override
                public void onResponse(Call<PurchasableBreakdowns> call, Response<PurchasableBreakdowns> response) {
                    mPurchasableBreakdowns = response.body();
                    onPurchasableBreakdownsLoaded();
                }

                @Override
                public void onFailure(Call<PurchasableBreakdowns> call, Throwable t) {
                }
            });
        }
        else {
            loadSportId();
        }
    }

    /**
     * Card n shows breakdownOptions.get(n-1), the same index optionSelected uses, so a tapped card
     * maps to the option it displays.
     */
    private void onPurchasableBreakdownsLoaded() {
        PurchasableBreakdownOption option1 = mPurchasableBreakdowns.breakdownOptions.get(0);
        PurchasableBreakdownOption option2 = mPurchasableBreakdowns.breakdownOptions.get(1);
        PurchasableBreakdownOption option3 = mPurchasableBreakdowns.breakdownOptions.get(2);

        mNumBreakdownsOption1.setText(option1.attributes.unitQuantity.toString());
        mNumBreakdownsOption2.setText(option2.attributes.unitQuantity.toString());
        mNumBreakdownsOption3.setText(option3.attributes.unitQuantity.toString());
        if (option1.attributes.unitQuantity == 1) {
            mBreakdownsLabel1.setText(R.string.bp_breakdown);
        }

        mTurnaroundTimeOption1.setText(PurchasableBreakdowns.getTurnAroundTime(
                        option1.attributes.minTurnaroundTime, option1.attributes.maxTurnaroundTime));
        mTurnaroundTimeOption2.setText(PurchasableBreakdowns.getTurnAroundTime(
                option2.attributes.minTurnaroundTime, option2.attributes.maxTurnaroundTime));
        mTurnaroundTimeOption3.setText(PurchasableBreakdowns.getTurnAroundTime(
                option3.attributes.minTurnaroundTime, option3.attributes.maxTurnaroundTime));

        mPriceOption1.setText(PurchasableBreakdowns.getPrice(option1.attributes.price));
        mPriceOption2.setText(PurchasableBreakdowns.getPrice(option2.attributes.price));
        mPriceOption3.setText(PurchasableBreakdowns.getPrice(option3.attributes.price));

        // measure(0,0) uses unspecified specs, so each price view reports the width its text needs
        // before layout. Half the gap is added to the base right padding: widths 100 and 141 give
        // (141-100)/2 = 20 px extra, and a wider option-one price makes the extra negative.
        mPriceOption1.measure(0,0);
        mPriceOption3.measure(0,0);
        int widthA = mPriceOption1.getMeasuredWidth();
        int widthB = mPriceOption3.getMeasuredWidth();
        int padding = (widthB - widthA) / 2;
        mPriceLayout.setPadding(0, 0, KOIResourceUtils.getDimensionInPx(R.dimen.margin_size_xlarge) + padding, 0 );

        // The expiration date comes only from option one's daysToExpire, counted from now.
        mBreakdownsExpiration.setText(
                KOIResourceUtils.getString(R.string.bp_expiration, getExpiration(option1.attributes.daysToExpire)));
        showLoadingBar(false);
    }

    /**
     * The 24L factors make the product a long: 30 days is 2,592,000,000 ms, which is beyond the
     * int range. The date is formatted as month name, day and year in the default locale,
     * upper-cased, then passed through KOIDateUtils.convertDate.
     */
    private String getExpiration(Integer daysToExpire) {
        Date now = new Date();
        Date expDate = new Date(now.getTime() + (daysToExpire * 24L * 3600L * 1000L));
        DateFormat sdf = new SimpleDateFormat("MMMM d, yyyy");
        return KOIDateUtils.convertDate(sdf.format(expDate).toUpperCase());
    }

    /**
     * option is 1-based and needs mPurchasableBreakdowns to be loaded. Every card's selected state
     * and alpha are reset on each call, so only the chosen card is selected at full opacity and
     * the others drop to 25 percent. The expiration text then takes the accent color and checkout
     * is enabled.
     */
    private void optionSelected(int option) {
        mSelectedOption = mPurchasableBreakdowns.breakdownOptions.get(option-1);
        mBreakdownOption1.setSelected(option == 1);
        mBreakdownOption2.setSelected(option == 2);
        mBreakdownOption3.setSelected(option == 3);
        mBreakdownOption1.setAlpha((option == 1) ? 1f : .25f);
        mBreakdownOption2.setAlpha((option == 2) ? 1f : .25f);
        mBreakdownOption3.setAlpha((option == 3) ? 1f : .25f);
        mBreakdownsExpiration.setTextColor(
                KOIResourceUtils.getColor(R.color.eldavex_blood_orange));
        enableButton();
    }

    /**
     * Requests up to 1000 leagues and saves a league-id to sport-id map before calling loadData
     * again. On failure it only logs the error and prints the stack trace.
     */
    private void loadSportId() {
        HashMap<String, String> options = new HashMap<>();
        options.put("count", "1000");
        LeaguesAPI.query(options).enqueue(new retrofit2.Callback<List<League>>() {
            @Override
            public void onResponse(Call<List<League>> call, Response<List<League>> response) {
                List<League> leagues = response.body();
                HashMap<Integer, Integer> leaguesHashMap = new HashMap<Integer, Integer>();
                // A repeated league id keeps the sport id of the last such league in the list.
                for (League league : leagues){
                    leaguesHashMap.put(league.id, league.sportId);
                }
                League.saveLeaguesMap(leaguesHashMap);
                loadData();
            }

            @Override
            public void onFailure(Call<List<League>> call, Throwable t) {
                KOILogUtils.LOGD("Retrofit", "Sports failed");
                t.printStackTrace();
            }
        });
    }

    @Override
    protected void logScreen() {

    }

    /**
     * Keeps exactly one of the options layout and the progress view showing, using GONE so the
     * hidden view takes no space.
     */
    private void showLoadingBar(boolean visible) {
        mPurchasableBreakdownsLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        mLoadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The button state comes only from mSelectedOption: orange, enabled and clickable once an
     * option is set, and gray and inert while it is null.
     */
    private void enableButton() {
        boolean isValid = (mSelectedOption != null);
        int colorId = isValid ? R.color.eldavex_blood_orange : R.color.gray;
        mCheckoutButton.setBackgroundColor(KOIResourceUtils.getColor(colorId));
        mCheckoutButton.setEnabled(isValid);
        mCheckoutButton.setClickable(isValid);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        boolean isBreakdownOption =
                id == R.id.breakdown_option_1 || id == R.id.breakdown_option_2 || id == R.id.breakdown_option_3;
        if (isBreakdownOption) {
            // The cast unboxes the Integer tag set in onCreate, which only the three cards carry.
            int option = (int)view.getTag();
            optionSelected(option);
        }
        else if (id == R.id.contact_us_layout) {
            // ACTION_SENDTO with a mailto: URI limits the handlers to email apps; the recipient
            // and subject come from string resources.
            final Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.sales_email)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.extra_breakdowns_email_subject));
            startActivity(Intent.createChooser(emailIntent, getString(R.string.support_client)));
        }
        else if (id == R.id.checkout_button) {
            // optionSelected sets a card's selected state together with mSelectedOption, so the
            // option forwarded here matches the selected card.
            if (mBreakdownOption1.isSelected() || mBreakdownOption2.isSelected() || mBreakdownOption3.isSelected()) {
                BreakdownsCheckoutActivity.callMe(this, mSelectedOption);
            }
        }
    }
}
