/*
 * Shows the details of one secondary card. The five strings arrive as intent extras: start packs
 * them under fixed keys and onCreate reads them back by the same keys. The back button only closes
 * the screen.
 */
package com.yl.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.yl.mine.R;
import com.yl.sdk.activity.BaseActivity;
import com.yl.sdk.layout.TitleBarLayout;

public class SecondaryMessageActivity extends BaseActivity {

    /**
     * The extra keys written here must match the ones read in onCreate. If a key is renamed on
     * only one side, that field shows up empty.
     */
    public static void start(Context context, String secondaryCardName, String cardholderName, String bankName, String bankCardId, String mobile) {
        Intent intent = new Intent(context, SecondaryMessageActivity.class);
        intent.putExtra("secondaryCardName", secondaryCardName);
        intent.putExtra("cardholderName", cardholderName);
        intent.putExtra("bankName", bankName);
        intent.putExtra("bankCardId", bankCardId);
        intent.putExtra("mobile", mobile);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secondary_message_layout);

        TitleBarLayout.setBackImgVisibility(true);
        TitleBarLayout.setTitleText(R.string.secondary_message);

        TextView secondaryCardNameText = (TextView) findViewById(R.id.secondary_msg_associate_name_text);
        TextView cardholderNameText = (TextView) findViewById(R.id.secondary_msg_cardholder_name_text);
        TextView bankNameText = (TextView) findViewById(R.id.secondary_msg_bank_name);
        TextView bankCardIdText = (TextView) findViewById(R.id.secondary_msg_bank_card_id);
        TextView mobileText = (TextView) findViewById(R.id.secondary_msg_mobile);

        // These stay null when no extras arrived, and TextView.setText(null) then shows an empty
        // field instead of failing.
        String secondaryCardName = null;
        String cardholderName = null;
        String bankCardName = null;
        String cardId = null;
        String mobileNumber = null;

        Intent intent = getIntent();
        // If the intent carries no extras at all, every field keeps its null default.
        if (intent != null && getIntent().getExtras() != null) {
            secondaryCardName = getIntent().getStringExtra("secondaryCardName");
            cardholderName = getIntent().getStringExtra("cardholderName");
            bankCardName = getIntent().getStringExtra("bankName");
            cardId = getIntent().getStringExtra("bankCardId");
            mobileNumber = getIntent().getStringExtra("mobile");
        }

        secondaryCardNameText.setText(secondaryCardName);
        cardholderNameText.setText(cardholderName);
        bankNameText.setText(bankCardName);
        bankCardIdText.setText(cardId);
        mobileText.setText(mobileNumber);

        Button backButton = (Button) findViewById(R.id.secondary_msg_back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen only and passes no result back.
                SecondaryMessageActivity.this.finish();
            }
        });
    }

}
