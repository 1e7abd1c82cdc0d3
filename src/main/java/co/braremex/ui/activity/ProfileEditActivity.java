/*
 * Fills a form from the stored profile values, checks the account text, and hands all four values
 * with a progress dialog to UserActions.updateProfile. The stored values are read once in
 * onCreate. The tap handler reads only the live input fields and the checked radio button.
 */
package co.braremex.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import co.braremex.R;
import co.braremex.api.UserActions;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.Logger;
import co.braremex.tool.PrefsHelper;

/**
 * Edits the name, account, description and gender. UserActions.updateProfile stores the new
 * values, tells the main screen and finishes this screen, whatever the answer.
 */
public class ProfileEditActivity extends CommonActivity {

    private EditText firstNameInput;
    private EditText accountInput;
    private EditText descInput;
    private RadioGroup genderGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(ProfileEditActivity.class.toString());

        setContentView(R.layout.activity_profile_edit);
        setActionBarTitle(getString(R.string.profile_edit));

        firstNameInput = (EditText) findViewById(R.id.first_name_edit);
        accountInput = (EditText) findViewById(R.id.account_edit);
        descInput = (EditText) findViewById(R.id.desc_edit);
        // Each field starts with its stored value, so an untouched field is sent back as it was.
        firstNameInput.setText(PrefsHelper.getString("user_first_name"));
        accountInput.setText(PrefsHelper.getString("account"));
        descInput.setText(PrefsHelper.getString("user_desc"));
        genderGroup = (RadioGroup) findViewById(R.id.gender_group);
        // Each radio button's tag holds a gender value. When no button carries the stored value,
        // none is checked and the stored value is sent back on save.
        View storedGender = genderGroup.findViewWithTag(PrefsHelper.getString("user_gender"));
        if (storedGender != null) {
            genderGroup.check(storedGender.getId());
        }

        addActionBarCheckButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString();
                // An account that fails the check only shows a notice. Returning early keeps the
                // screen open with the entered text so it can be corrected.
                if (!AppUtils.isAlphanumericName(account)) {
                    DialogUtils.showConfirmDialog(ProfileEditActivity.this, getString(R.string.notice),
                            getString(R.string.profile_edit_account_invalid), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }, false, true, null);
                    return;
                }
                // With no choice made, the stored gender is sent back unchanged.
                View gender = findViewById(genderGroup.getCheckedRadioButtonId());
                // Nothing checked gives id -1, for which findViewById returns null. The progress
                // dialog is created and shown here, before the request, and handed over with this
                // activity.
                UserActions.updateProfile(firstNameInput.getText().toString(), account, descInput.getText().toString(),
                        gender == null ? PrefsHelper.getString("user_gender") : (String) gender.getTag(), DialogUtils.showProgressDialog(ProfileEditActivity.this, getString(R.string.loading)),
                        ProfileEditActivity.this);
            }
        });
    }
}
