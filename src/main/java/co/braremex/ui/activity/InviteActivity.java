/*
 * Lists the locally stored contacts, lets the user select some of them, filter them by Hangul
 * initial consonants or by phone digits, and send each selected contact an SMS invite. Creation
 * registers broadcast receivers for sent and delivered reports and fetches the invite text and
 * invite limit from the settings API. sendInvites resets the batch counters and sends one message
 * per selected contact, and sentReceiver counts each report. Once every selected send has reported
 * and at least one succeeded, an SmsSentEvent reaches onSmsSentEvent. That method deletes the
 * invited contacts from the store, requests a reward for the successes and, after confirmation,
 * adds them to "num_invite" and finishes. Sorting keeps names that start with code units at or
 * above 0xAC00 ahead of the others.
 */
package co.braremex.ui.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.braremex.R;
import co.braremex.api.AccountApi;
import co.braremex.api.BaseApi;
import co.braremex.api.UserApi;
import co.braremex.bus.EventBus;
import co.braremex.data.ContactStore;
import co.braremex.data.model.CoinModel;
import co.braremex.data.model.SettingsModel;
import co.braremex.event.LogoutEvent;
import co.braremex.event.SmsSentEvent;
import co.braremex.tool.AppUtils;
import co.braremex.tool.DialogUtils;
import co.braremex.tool.HangulUtils;
import co.braremex.tool.Logger;
import co.braremex.tool.PrefsHelper;
import co.braremex.tool.StringUtils;
import co.braremex.ui.comp.ExtendedEditText;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

public class InviteActivity extends CommonActivity {
    private static final String logTag = InviteActivity.class.getSimpleName();
    /**
     * Static reference used by filterContacts to reach runOnUiThread. onDestroy clears it only
     * while it still points to this object.
     */
    private static Activity activity;

    /**
     * contacts is the list the adapter shows, and allContacts is the full sorted list. Both hold
     * the same Contact objects, so a selection made in a filtered view also shows in allContacts.
     */
    private ArrayList<Contact> contacts = new ArrayList<>();
    private ArrayList<Contact> allContacts = new ArrayList<>();
    private ContactAdapter adapter;
    private ExtendedEditText searchEdit;
    private ImageView clearButton;
    /**
     * Changed only by row clicks in the adapter. sentReceiver compares it with processedCount to
     * decide when a batch is complete.
     */
    private int selectedCount = 0;
    private ListView listView;
    private PendingIntent sentIntent, deliveredIntent;
    private BroadcastReceiver sentReceiver, deliveredReceiver;
    /**
     * A random value for each activity, carried in the sent broadcast so that sentReceiver ignores
     * "sent" broadcasts without it.
     */
    private String sentToken;

    private TextView buttonText;
    private ContactStore contactDao;
    private String inviteText;
    /**
     * Stays 0 until the settings request succeeds.
     */
    private int maxInvites;

    private int processedCount;
    private int successCount;
    /**
     * Holds the names of the contacts in the current batch, in send order. sentReceiver removes
     * failed entries, so only successful names remain by the time the batch completes.
     */
    private ArrayList<String> sentNames;

    private float coinPerInvite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        EventBus.register(this);
        Logger.log(InviteActivity.class.toString());
        initViews();

    }

    private void initViews() {
        setContentView(R.layout.activity_invite);

        setActionBarTitle(getString(R.string.friend_invite_title));

        // The token goes into the broadcast extras. FLAG_UPDATE_CURRENT replaces the extras of an
        // existing matching PendingIntent with this one. All sends share this single PendingIntent
        // with request code 0.
        sentToken = UUID.randomUUID().toString();
        Intent sentBroadcast = new Intent("sent");
        // Setting the package limits the sent broadcast to this app.
        sentBroadcast.setPackage(getPackageName());
        sentBroadcast.putExtra("token", sentToken);
        sentIntent = PendingIntent.getBroadcast(this, 0, sentBroadcast, PendingIntent.FLAG_UPDATE_CURRENT);
        deliveredIntent = PendingIntent.getBroadcast(this, 0, new Intent("delivered"), 0);
        sentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reports without this activity's token are ignored, and so is a null intent.
                if (intent == null || !sentToken.equals(intent.getStringExtra("token"))) {
                    return;
                }
                // Failed sends are dropped from the list; the current entry sits after the successes so far
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        successCount++;
                        processedCount++;
                        break;
                    // Example: sends to A, B and C. A succeeds (successCount 1). B fails and index
                    // 1 (B) is removed. C succeeds. Result: sentNames is [A, C].
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                    default:
                        processedCount++;
                        // The failed entry is removed at index successCount, which matches send
                        // order only if reports arrive in the order the messages were sent.
                        sentNames.remove(successCount);
                        break;
                }

                // The batch is complete once every selected send has reported. Any success leads
                // to onSmsSentEvent through SmsSentEvent. If none succeeded, a failure dialog is
                // shown.
                if (processedCount == selectedCount) {
                    if (successCount != 0) {
                        EventBus.post(new SmsSentEvent());
                    } else {
                        DialogUtils.showConfirmDialog(InviteActivity.this,
                                getString(R.string.notice),
                                getString(R.string.friend_invite_fail),
                                null, false, true, null);
                    }
                }

            }
        };

        // Both receivers stay registered for the activity's whole lifetime and are unregistered in
        // onDestroy.
        registerReceiver(sentReceiver, new IntentFilter("sent"));

        deliveredReceiver =  new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Delivery reports are only logged and do not affect any counter.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Log.d(logTag, "delivered");
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.d(logTag, "delivery failed");
                        break;
                }
            }
        };

        registerReceiver(deliveredReceiver, new IntentFilter("delivered"));

        // Set invite text
        loadInviteText();

        contactDao = new ContactStore(this);
        // Contacts are loaded and sorted before the adapter is built, so the first display is
        // already in sorted order.
        loadContacts();
        coinPerInvite = PrefsHelper.getFloat("invite_sms_coin");

        searchEdit = (ExtendedEditText)findViewById(R.id.search_edit_text);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps focus on the search box while the text changes.
                searchEdit.setFocusable(true);
                searchEdit.requestFocus();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the clear button setting the text to "", which
                // restores the full list.
                filterContacts();
            }
        });

        clearButton = (ImageView)findViewById(R.id.text_clear);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });

        listView = (ListView)findViewById(R.id.listview_invite);
        // The adapter wraps the same contacts list that filterContacts clears and refills in place
        // before calling notifyDataSetChanged.
        adapter = new ContactAdapter(this, R.layout.row_invite, contacts);
        listView.setAdapter(adapter);

        TextView tv = (TextView)findViewById(R.id.invite_txt);
        // The coin amount for each invite is formatted into the header text, and
        // colorizeMarkedText colors its marked part with the app colour.
        tv.setText(AppUtils.colorizeMarkedText(String.format(getString(R.string.friend_invite_text), StringUtils.formatNumber(String.valueOf(coinPerInvite))), getResources().getColor(R.color.braremex)));

        findViewById(R.id.request_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens while no contact is selected.
                if (selectedCount != 0) {
                    // Past and new invites together may not exceed maxInvites. For example, with a
                    // limit of 10 and 8 past invites, 3 selected contacts (11) open the limit
                    // dialog and 2 selected (10) go on to the confirmation.
                    if (selectedCount + PrefsHelper.getInt("num_invite") > maxInvites) {
                        DialogUtils.showConfirmDialog(
                                InviteActivity.this,
                                getString(R.string.notice),
                                getString(R.string.friend_invite_max),
                                null, false, true, null);
                    } else {
                        DialogUtils.showConfirmDialog(
                                InviteActivity.this,
                                getString(R.string.notice),
                                getString(R.string.friend_invite_confirm),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The messages are sent only after the user confirms.
                                        // Cancelling does nothing.
                                        sendInvites();
                                    }
                                },
                                true,
                                true,
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                    }
                                });
                    }
                }
            }
        });

        buttonText = (TextView)findViewById(R.id.btn_common_txt);
        // The first label shows coinPerInvite × 0, because nothing is selected yet.
        buttonText.setText(String.format(getString(R.string.friend_invite_button), StringUtils.formatNumber(String.valueOf(coinPerInvite * selectedCount))));
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receivers that initViews registered, which means onDestroy relies on
        // initViews having run.
        unregisterReceiver(sentReceiver);
        unregisterReceiver(deliveredReceiver);
        if (activity == this) {
            activity = null;
        }
        super.onDestroy();
        EventBus.unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void loadContacts() {
        // The two column lists are paired by index, so both must come back in the same row order
        // and have at least as many phones as names.
        ArrayList<String> names = contactDao.getColumnValues("name");
        ArrayList<String> phones = contactDao.getColumnValues("phone");

        for (int i=0; i<names.size(); i++) {
            Contact con = new Contact(names.get(i), phones.get(i), false);
            contacts.add(con);
        }

        ContactComparator contactComparator = new ContactComparator();
        Collections.sort(contacts, contactComparator);
        // Shallow copy, so both lists share the same Contact objects and therefore the same
        // selected flags.
        allContacts = (ArrayList<Contact>) contacts.clone();
    }

    private void filterContacts() {
        // Posts the work to the UI thread through the static activity reference.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // An empty search restores the full sorted list and hides the clear button.
                if (searchEdit.length() == 0) {
                    Log.d(logTag, "No text searching");
                    adapter.isSearching = false;
                    clearButton.setVisibility(View.GONE);

                    contacts.clear();
                    if (allContacts != null) {
                        contacts.addAll(allContacts);
                    }
                } else {
                    adapter.isSearching = true;
                    clearButton.setVisibility(View.VISIBLE);

                    String keyWord = searchEdit.getText().toString();
                    Log.d(logTag, "FirstInvite edit_text.onTextChanged() keyWord : " + keyWord);
                    contacts.clear();
                    if (allContacts != null) {
                        for (int i = 0; i < allContacts.size(); i++) {
                            Contact contact = allContacts.get(i);

                            // A name matches through HangulUtils.matchChoseong, with both strings
                            // lowercased. A phone matches if it contains the raw keyword, so "010"
                            // matches every number that contains those digits.
                            if (HangulUtils.matchChoseong(contact.name.toLowerCase(), keyWord.toLowerCase()) || contact.phone.contains(keyWord)) {
                                contacts.add(contact);
                            }
                        }
                    }
                }

                // The adapter reads the contacts list that was just refilled in place.
                adapter.notifyDataSetChanged();
                Log.d(logTag, "isSearching? : " + adapter.isSearching);
            }
        });
    }

    private void sendInvites() {
        // The user's first name is placed in front of the invite text in every message.
        String sendText = PrefsHelper.getString("user_first_name");
        // Resetting the counters and the name list starts a new batch for sentReceiver.
        successCount = 0;
        processedCount = 0;
        sentNames = new ArrayList<>();
        // This walks all contacts, so selected ones that a search hides are invited too.
        for (int i=0; i<allContacts.size(); i++) {
            if (allContacts.get(i).selected) {
                // Send sms
                SmsManager smsManager = SmsManager.getDefault();
                // Contact names, not phone numbers, go into sentNames. Their order must match
                // the send order for the removal in the sent receiver to be correct.
                sentNames.add(allContacts.get(i).getName());
                // Every message uses the same sentIntent and deliveredIntent, so the reports are
                // told apart only by their order.
                smsManager.sendTextMessage(allContacts.get(i).getPhone(),
                        null,
                        String.format("%s", sendText) + inviteText,
                        sentIntent,
                        deliveredIntent);
            }
        }
    }

    private void loadInviteText() {
        final String textLanguage;
        // Only the exact code "ko", after lowercasing, selects the Korean text, and every other
        // language gets the English text.
        final String lang = AppUtils.getLanguage().toLowerCase();
        final boolean isKorean;
        if ("ko".equals(lang)) {
            textLanguage = "invite_sms_text_ko";
            isKorean = true;
        } else {
            textLanguage = "invite_sms_text_en";
            isKorean = false;
        }

        // Both keys are requested in one comma-separated string: the text for the chosen language
        // and the invite limit.
        UserApi.getInstance().getSettings(
                textLanguage + ",invite_sms_max",
                new BaseApi.ResponseListener<SettingsModel>() {
                    @Override
                    public void onSuccess(SettingsModel result) {

                        if (isKorean) {
                            inviteText = result.row.invite_sms_text_ko;
                        } else {
                            // The English text gets a leading space so that it is separated from
                            // the first name in front of it. The Korean text is used unchanged.
                            inviteText = " " + result.row.invite_sms_text_en;
                        }
                        maxInvites = result.row.invite_sms_max;
                    }
                }
        );
    }

    @Subscribe
    public void onSmsSentEvent(SmsSentEvent event) {
        // The entries that remain in sentNames are names, and deleteContact is called with each of
        // them.
        for (int i=0; i<sentNames.size(); i++) {
            contactDao.deleteContact(sentNames.get(i));
        }
        // The reward request covers only the successful sends.
        AccountApi.getInstance().sendSmsReward(successCount, new BaseApi.ResponseListener<CoinModel>() {
            @Override
            public void onSuccess(CoinModel result) {
                // A null result shows no dialog and leaves both the screen and "num_invite"
                // unchanged.
                if (result != null) {
                    EventBus.post(new LogoutEvent());
                    DialogUtils.showConfirmDialog(
                            InviteActivity.this,
                            getString(R.string.notice),
                            String.format(getString(R.string.friend_invite_complete), processedCount, successCount, StringUtils.formatNumber(String.valueOf(coinPerInvite*successCount))),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // "num_invite" grows by the success count only when the user
                                    // confirms this dialog, and then the screen closes.
                                    PrefsHelper.putInt("num_invite", PrefsHelper.getIntOrDefault("num_invite", 0) + successCount);
                                    finish();
                                }
                            }, false, true, null);
                }
            }
        });
    }

    /**
     * A row of the invite list. selected is the only mutable field, and the adapter's click
     * handler changes it. List order comes from ContactComparator rather than from compareTo.
     */
    private class Contact implements Comparable<Contact> {
        private String name;
        private String phone;
        private boolean selected;

        @Override
        public int compareTo(Contact another) {
            return this.compareWith(another);
        }

        public Contact (String name, String phone, boolean selected) {
            this.name = name;
            this.phone = phone;
            this.selected = selected;
        }

        public String getName() {return name;}

        public String getPhone() {return phone;}

        @Override
        public String toString() {
            // Gives "name,phone,selected", for example "Kim,01012345678,false".
            return name+","+phone+","+selected;
        }

        public int compareWith(Contact other) {
            return 0;
        }
    }

    private class ContactAdapter extends ArrayAdapter<Contact> {

        private ArrayList<Contact> contacts;
        /**
         * Set by filterContacts and logged there. getView does not read it.
         */
        public boolean isSearching = false;

        public ContactAdapter(Context context, int textViewResourceId, ArrayList<Contact> contacts) {
            super(context, textViewResourceId, contacts);
            this.contacts = contacts;
        }

        public class ViewHolder {
            TextView nameView;
            ImageView checkView;
            RelativeLayout rowLayout;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {

            View v = convertView;
            ViewHolder holder;

            // Recycling view
            if (v == null) {
                // A new row is inflated only when no recycled view is offered, and its holder is
                // kept in the view's tag for later reuse.
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.row_invite, null);
                holder.nameView = (TextView) v.findViewById(R.id.invite_name);
                holder.checkView = (ImageView) v.findViewById(R.id.invite_btn);
                holder.rowLayout = (RelativeLayout)v.findViewById(R.id.row_invite_layout);
                v.setTag(holder);
            } else {
                holder = (ViewHolder)v.getTag();
            }

            // DETERMINE CURRENT ROW
            final Contact contact = getItem(position);

            // Every field is set again on each bind, because a recycled view may still show the
            // state of an earlier contact.
            holder.nameView.setText(contact.name);
            holder.checkView.setFocusable(false);
            holder.checkView.setImageResource((contact.selected) ? R.drawable.ic_check : R.drawable.ic_uncheck);
            int backgroundColor = (contact.selected) ? getResources().getColor(R.color.list_row_selected) : getResources().getColor(R.color.white);
            v.setBackgroundColor(backgroundColor);

            final ViewHolder holderCopy = holder;
            // A new listener is attached on each bind, so the click always acts on the contact now
            // at this position.
            holder.rowLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Select or deselect contact
                            if (contact.selected) {
                                Log.d(logTag, "Unselected: "+contact.getName()+", "+contact.getPhone());
                                holderCopy.checkView.setImageResource(R.drawable.ic_uncheck);
                                contact.selected = false;
                                selectedCount--;
                            } else {
                                Log.d(logTag, "Selected: "+contact.getName()+", "+contact.getPhone());
                                holderCopy.checkView.setImageResource(R.drawable.ic_check);
                                contact.selected = true;
                                selectedCount++;
                            }
                            // The button shows the coins for the current selection, for example
                            // 100 × 3 = 300.
                            buttonText.setText(String.format(getString(R.string.friend_invite_button), StringUtils.formatNumber(String.valueOf(coinPerInvite * selectedCount))));
                        }
                    }
            );

            return v;
        }
    }

    private class ContactComparator implements Comparator<Contact> {
        /**
         * Code units at or above this value count as the Hangul side when names are ordered.
         */
        public final int hangulBase = 0xAC00; // 가

        @Override
        public int compare(Contact lhs, Contact rhs) {
            // Sort by name, Hangul after other characters
            return compareContacts(lhs, rhs);
        }

        public int compareContacts(Contact lhs, Contact rhs) {
            // Contacts are ordered by name alone, so phone numbers play no part.
            return compareKorean(lhs.getName(), rhs.getName());
        }

        /**
         * Compares the uppercased characters up to the shorter length. At the first difference,
         * two characters on the same side of hangulBase keep their natural order. If only one is
         * at or above hangulBase, that one sorts first. For example, "A" against "가" returns 1, so
         * "가" comes before "A", while "alice" against "Bob" returns -1.
         */
        public int compareKorean(String s1, String s2) {
            int minLength = Math.min(s1.length(), s2.length());

            for (int i= 0; i<minLength; i++) {
                char ch1 = s1.toUpperCase().charAt(i);
                char ch2 = s2.toUpperCase().charAt(i);

                if (ch1 < ch2) {
                    if (ch1 >= hangulBase || ch2 < hangulBase) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else if (ch1 > ch2) {
                    if (ch2 >= hangulBase || ch1 < hangulBase) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            }

            // When one name is a prefix of the other, the shorter name comes first, so "Kim" sorts
            // before "Kimberly".
            int result = 0;
            if (s1.length() < s2.length()) result = -1;
            else if (s1.length() > s2.length()) result = 1;
            return result;
        }
    }
}
