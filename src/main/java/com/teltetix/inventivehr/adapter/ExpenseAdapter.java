/*
 * Backs a RecyclerView of editable expense rows. Each row is inflated from one layout and bound to
 * the ExpenseItem at the same index in the shared items list. Binding fills the row's views from
 * its item, then attaches watchers and listeners that write edits back to that item. The amount
 * watchers keep each claim equal to total minus contribution, never below zero, and send list-wide
 * sums to the totals listener. A contribution above the total is flagged through the contribution
 * listener and cut back. Each holder, when built, starts a background request for the particulars
 * list, which refills the shared names and ids and then sets up that holder's spinner.
 */
package com.teltetix.inventivehr.adapter;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.database.UserDao;
import com.teltetix.inventivehr.listener.AmountUpdateListener;
import com.teltetix.inventivehr.listener.ButtonStateListener;
import com.teltetix.inventivehr.model.ExpenseItem;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The items list is held by reference, so removals and setter calls made here change the caller's
 * list directly. The particulars list and id map are shared by every holder and are rewritten by
 * each holder's fetch.
 */
public class ExpenseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ExpenseItem> items;
    private ExpenseItem currentItem = null;
    private Typeface typeface;
    private View rootView;
    /**
     * Read only for the "returndate" and "flexibleDays" keys, which set the range of the bill date
     * picker.
     */
    private SharedPreferences prefs;
    private Context context;

    /**
     * Maps each particular name from the server to its Pid. The spinner listeners and bindItemView
     * look ids up by the displayed name, so when a name repeats only its last Pid is kept.
     */
    private LinkedHashMap<String, Integer> particularIds = new LinkedHashMap<>();
    /**
     * Spinner entries, with the "Select Particular" placeholder put at index 0 after each fetch.
     * bindItemView starts its search at 1 so the placeholder is never matched to an id.
     */
    private List<String> particulars = new ArrayList<>();
    /**
     * Receives true while a row's contribution exceeds its total and false otherwise, from both
     * amount watchers.
     */
    private ButtonStateListener contributionListener;
    /**
     * Receives the sums of all rows as strings with true after an amount edit, or one row's own
     * values with false when that row is removed.
     */
    private AmountUpdateListener totalsListener;

    /**
     * The preferences come from the context's default shared preferences. rootView is the view
     * that snackbars are attached to.
     */
    public ExpenseAdapter(Context context, View rootView, ArrayList<ExpenseItem> items, ButtonStateListener contributionListener, AmountUpdateListener totalsListener) {
        this.items = items;
        this.contributionListener = contributionListener;
        this.totalsListener = totalsListener;
        this.rootView = rootView;
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns a - b, or 0 when b is larger, so a claim never goes negative. Total 100 and
     * contribution 30 give 70.0; total 100 and contribution 120 give 0.0.
     */
    private double positiveDifference(double a, double b) {
        return a >= b ? a - b : 0.0;
    }

    /**
     * Sums over every row, not only the one being edited, so the totals listener always gets
     * list-wide values. An empty list gives 0.0.
     */
    private double sumTotalAmounts(ArrayList<ExpenseItem> list) {
        double sum = 0.0;
        for (ExpenseItem item : list) {
            sum += item.getTotalAmount();
        }
        return sum;
    }

    /**
     * Same walk as sumTotalAmounts, over the stored claims, which the watchers keep as total minus
     * contribution.
     */
    private double sumClaimAmounts(ArrayList<ExpenseItem> list) {
        double sum = 0.0;
        for (ExpenseItem item : list) {
            sum += item.getClaimAmount();
        }
        return sum;
    }

    /**
     * Same walk over the stored contributions. A row whose contribution was rejected keeps its
     * previous value here.
     */
    private double sumContributions(ArrayList<ExpenseItem> list) {
        double sum = 0.0;
        for (ExpenseItem item : list) {
            sum += item.getContributionAmount();
        }
        return sum;
    }

    /**
     * Copies an item's values into its holder's views. onBindViewHolder calls it only after the
     * previous watchers are gone and before new ones are added, so none of these setText calls
     * writes back into the list.
     */
    private void bindItemView(RecyclerView.ViewHolder holder, ExpenseItem item) {
        ExpenseAdapter.ExpenseViewHolder mHolder = (ExpenseAdapter.ExpenseViewHolder) holder;

        // The watchers of an earlier bind are removed first, so filling the fields runs none of
        // them and each field keeps only the watcher this bind adds.
        mHolder.expenseDateText.removeTextChangedListener(mHolder.dateWatcher);
        mHolder.contributionEdit.removeTextChangedListener(mHolder.contributionWatcher);
        mHolder.totalAmountEdit.removeTextChangedListener(mHolder.totalWatcher);
        mHolder.remarkEdit.removeTextChangedListener(mHolder.remarkWatcher);
        mHolder.expenseDateText.setText(item.getExpenseDate());
        mHolder.expenseDetailEdit.setText(item.getExpenseDetail());
        mHolder.billNumberEdit.setText(item.getBillNumber());

        // The attachment card shows only when a path is set. The shown name is the text after the
        // last '/'. With no '/', lastIndexOf gives -1, substring(0) runs, and the whole path is
        // shown.
        if (item.getAttachmentPath() != null && !item.getAttachmentPath().isEmpty()) {
            String name = item.getAttachmentPath().substring(item.getAttachmentPath().lastIndexOf("/") + 1);
            mHolder.attachmentName.setText(name);
            mHolder.attachmentCard.setVisibility(View.VISIBLE);
            // Glide loads the image only when a Uri is also present; a path without a Uri shows
            // the name but loads no image.
            if (item.getAttachmentUri() != null) {
                com.bumptech.glide.Glide.with(context).load(item.getAttachmentUri()).into(mHolder.attachmentImage);
            }
        } else {
            mHolder.attachmentCard.setVisibility(View.GONE);
            mHolder.attachmentImage.setImageResource(R.drawable.ic_no_data_icon);
        }

        // A zero amount is shown as an empty field instead of "0.0". Other amounts print in Java's
        // double form, so 250 shows as "250.0".
        if (item.getTotalAmount() == 0.0) {
            mHolder.totalAmountEdit.setText("");
        } else {
            mHolder.totalAmountEdit.setText(item.getTotalAmount() + "");
        }

        if (item.getContributionAmount() == 0.0) {
            mHolder.contributionEdit.setText("");
        } else {
            mHolder.contributionEdit.setText(item.getContributionAmount() + "");
        }

        if (item.getClaimAmount() == 0.0) {
            mHolder.claimAmountText.setText("");
        } else {
            mHolder.claimAmountText.setText(String.valueOf(item.getClaimAmount()));
        }

        mHolder.remarkEdit.setText(item.getRemark());
        // Finds the spinner index whose mapped id equals the item's particular id; the last match
        // wins. With entries [Select Particular, Food, Travel] and the item holding Travel's id,
        // particular becomes 2. With no match the selection stays on the placeholder at 0.
        int particular = 0;
        for (int i = 1; i < particulars.size(); i++) {
            if (particularIds.get(particulars.get(i)).equals(item.getParticularId())) {
                particular = i;
            }
        }
        mHolder.particularsSpinner.setSelection(particular);
        mHolder.gstCheckBox.setChecked(item.isGstApplicable());
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public ExpenseItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Called with the row position when a row's attachment label is tapped and the network is
     * available.
     */
    private OnAttachmentListener attachmentListener;

    public void setAttachmentListener(OnAttachmentListener listener) {
        this.attachmentListener = listener;
    }

    public interface OnAttachmentListener {
        void onAttachmentRequested(int position, String item);
    }

    /**
     * The count is the list size, so an empty list shows no rows.
     */
    @Override
    public int getItemCount() {
        if (items.size() <= 0) return 0;
        return items.size();
    }

    // Every row gets its own view type, so holders are never reused between rows.
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Fills one row, then wires each input to the item at this position. Every listener captures
     * the position passed to this call and indexes items with it, not with the holder's current
     * adapter position.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ExpenseViewHolder) {

            // The first row hides its remove button and divider, so that row cannot be removed
            // through its own button.
            if (position == 0) {
                ExpenseViewHolder mHolder = (ExpenseViewHolder) holder;
                mHolder.removeButton.setVisibility(View.GONE);
                mHolder.divider.setVisibility(View.GONE);
            }
            // This holds whichever row was bound last, not the row the user later interacts with.
            currentItem = getItem(position);

            // The last row asks for focus when it is bound, so a row added at the end gets focus
            // once it is shown.
            if (position == items.size() - 1) {
               holder.itemView.requestFocus();
            }

            // Fields are filled before this bind's listeners are attached, and after the previous
            // bind's watchers are removed, so these setText calls reach no watcher.
            bindItemView(holder, currentItem);

            ExpenseViewHolder mHolder = (ExpenseViewHolder) holder;
            // Any change of the checkbox, by the user or by a later setChecked during a rebind, is
            // stored as the item's GST flag.
            mHolder.gstCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    items.get(position).setGstApplicable(mHolder.gstCheckBox.isChecked());
                }
            });

            // Stores the shown date text in the item after every change, including the one the
            // date picker makes in onDateSet.
            mHolder.expenseDateText.addTextChangedListener(mHolder.dateWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    items.get(position).setExpenseDate(s.toString());
                }
            });
            mHolder.contributionEdit.addTextChangedListener(mHolder.contributionWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // While the contribution is no more than the total, the item takes the parsed
                    // contribution, its claim is recomputed, the claim view is updated and the
                    // list-wide sums are sent. Total 100 with typed "30" gives claim 70.0. Above
                    // the total only the invalid flag is sent and the item is left as it was.
                    double totalAmount = AppUtils.parseDoubleSafe(mHolder.totalAmountEdit.getText().toString());
                    double contAmt = AppUtils.parseDoubleSafe(mHolder.contributionEdit.getText().toString());
                    if (totalAmount < contAmt) {
                        if (contributionListener != null)
                            contributionListener.onValidityChanged(true);
                    } else {
                        if (contributionListener != null)
                            contributionListener.onValidityChanged(false);
                        items.get(position).setContributionAmount(AppUtils.parseDoubleSafe(mHolder.contributionEdit.getText().toString()));
                        items.get(position).setClaimAmount(positiveDifference(items.get(position).getTotalAmount(), items.get(position).getContributionAmount()));
                        mHolder.claimAmountText.setText(String.valueOf(items.get(position).getClaimAmount()));
                        if (totalsListener != null) {
                            totalsListener.onAmountsChanged(sumTotalAmounts(items) + "", sumClaimAmounts(items) + "", sumContributions(items) + "", true);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Reads both fields again after the edit, so the check sees the text as it
                    // stands now, not as it stood in onTextChanged.
                    double totalAmount = AppUtils.parseDoubleSafe(mHolder.totalAmountEdit.getText().toString());
                    double contAmt = AppUtils.parseDoubleSafe(mHolder.contributionEdit.getText().toString());

                    // Contribution above total is trimmed by its last character. With total 50 and
                    // typed "505" the field is reset to "50". Each setText here fires this watcher
                    // again, so the check reruns on the shorter text until it fits, and the cursor
                    // goes to the end of what is left.
                    if (totalAmount < contAmt) {
                        if (contributionListener != null)
                            contributionListener.onValidityChanged(true);
                        mHolder.claimAmountText.setText("0.0");
                        // The field is emptied before the shorter text is set. When only one
                        // character was typed, the field stays empty.
                        mHolder.contributionEdit.setText("");
                        if (s.length() > 1)
                            mHolder.contributionEdit.setText(s.toString().substring(0, s.length() - 1));
                        mHolder.contributionEdit.setSelection(mHolder.contributionEdit.getText().length());
                        // A short red snackbar on the root view tells the user why the value was
                        // cut back.
                        AppUtils.showSnackbar(rootView, " Contribution Amount should less than Total Amount", 1000, Color.parseColor("#EA5964"));
                    } else {
                        if (contributionListener != null)
                            contributionListener.onValidityChanged(false);
                    }

                }
            });
            mHolder.totalAmountEdit.addTextChangedListener(mHolder.totalWatcher = new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each edit of the total rewrites the item's total and its claim from the
                    // stored contribution, then sends the sums. Typing "80" with a stored
                    // contribution of 30 gives claim 50.0.
                    items.get(position).setTotalAmount(AppUtils.parseDoubleSafe(mHolder.totalAmountEdit.getText().toString()));
                    items.get(position).setClaimAmount(positiveDifference(items.get(position).getTotalAmount(), items.get(position).getContributionAmount()));
                    mHolder.claimAmountText.setText(String.valueOf(items.get(position).getClaimAmount()));
                    if (totalsListener != null) {
                        totalsListener.onAmountsChanged(sumTotalAmounts(items) + "", sumClaimAmounts(items) + "", sumContributions(items) + "", true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Clearing the total also clears the contribution field. This runs the
                    // contribution watcher again on empty text, and the rest of this method is
                    // skipped.
                    if (s.length() == 0) {
                        mHolder.contributionEdit.setText("");
                        return;
                    }

                    double totalAmount = AppUtils.parseDoubleSafe(mHolder.totalAmountEdit.getText().toString());
                    double contAmt = AppUtils.parseDoubleSafe(mHolder.contributionEdit.getText().toString());

                    // A total that drops below the stored contribution text resets the
                    // contribution field to "0". Its watcher then runs the check again with that
                    // value.
                    if (totalAmount < contAmt) {
                        if (contributionListener != null)
                            contributionListener.onValidityChanged(true);
                        mHolder.claimAmountText.setText("0.0");
                        mHolder.contributionEdit.setText("0");
                        AppUtils.showSnackbar(rootView, " Contribution Amount should less than Total Amount", 1000, Color.parseColor("#EA5964"));
                    } else {
                        if (contributionListener != null)
                            contributionListener.onValidityChanged(false);
                    }
                }
            });
            // The bill number is saved only when the field loses focus, not on each key.
            mHolder.billNumberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus == false) {
                        items.get(position).setBillNumber(mHolder.billNumberEdit.getText().toString());
                    }
                }
            });
            // The expense detail is saved the same way, when its field loses focus.
            mHolder.expenseDetailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus == false) {
                        items.get(position).setExpenseDetail(mHolder.expenseDetailEdit.getText().toString());
                    }
                }
            });
            // Saving on focus loss also stores an empty remark, which the remark watcher below
            // never stores.
            mHolder.remarkEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                @SuppressLint("SetTextI18n")
                public void onFocusChange(View v, boolean hasFocus) {

                    if (hasFocus == false) {
                        items.get(position).setRemark(mHolder.remarkEdit.getText().toString());
                    }
                }
            });
            // The placeholder entry is skipped, so choosing it leaves the item's particular id as
            // it was. The spinner index argument is not used; the id comes from the selected name
            // through particularIds.
            mHolder.particularsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position2, long id) {

                    if (!parent.getSelectedItem().toString().equalsIgnoreCase("Select Particular")) {
                        items.get(position).setParticularId(particularIds.get(parent.getSelectedItem()));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Only text that is not empty is stored here. Clearing the remark leaves the old
            // remark in the item until focus leaves the field.
            mHolder.remarkEdit.addTextChangedListener(mHolder.remarkWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    if (s.length() > 0) {
                        Log.e("after remark Changed : ", "Text Change " + s);
                        items.get(position).setRemark(s.toString());
                    }
                }
            });

        }
    }

    /**
     * Each row is inflated from R.layout.add_field into a new holder. The holder's constructor
     * starts its own particulars fetch.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_field, parent, false);
        return new ExpenseViewHolder(itemView);
    }

    /**
     * Holds one row's views and the watchers bound to them. It handles clicks for the date,
     * remove, delete and attachment views. It is also the focus listener for the five edit fields,
     * and on focus it switches each field's frame drawable.
     */
    public class ExpenseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {

        ImageButton removeButton;
        ImageView attachmentImage, deleteImage;
        LinearLayout fromDateLayout, billNumberLayout, expenseDetailLayout, totalAmountLayout, contributionLayout, remarkLayout;
        CardView attachmentCard;
        TextView expenseDateText, claimAmountText, attachmentName, attachmentText;
        EditText totalAmountEdit, contributionEdit, billNumberEdit, expenseDetailEdit, remarkEdit;
        CheckBox gstCheckBox;
        TextView expenseDateLabel, billNumberLabel, expenseDetailLabel, remarkLabel, expenseTypeLabel, claimAmountLabel, totalAmountLabel;
        Spinner particularsSpinner;
        View divider;
        /**
         * Kept on the holder so the next bind can detach exactly these instances before it fills
         * the fields.
         */
        TextWatcher dateWatcher, contributionWatcher, totalWatcher, remarkWatcher;

        private ExpenseViewHolder(View itemView) {
            super(itemView);

            fromDateLayout = itemView.findViewById(R.id.layoutFromDate);
            billNumberLayout = itemView.findViewById(R.id.layoutBillNumber);
            expenseDetailLayout = itemView.findViewById(R.id.layoutExpanseDetail);
            totalAmountLayout = itemView.findViewById(R.id.layoutTotalAmount);
            contributionLayout = itemView.findViewById(R.id.layoutEmpContAmt);
            remarkLayout = itemView.findViewById(R.id.layoutRemark);

            expenseDateLabel = itemView.findViewById(R.id.lblExpanseDate);
            claimAmountLabel = itemView.findViewById(R.id.lblClaimAmt);
            billNumberLabel = itemView.findViewById(R.id.tvBillNubmer);
            expenseDetailLabel = itemView.findViewById(R.id.tvExpenseDetail);
            expenseTypeLabel = itemView.findViewById(R.id.lbllexpenseType);
            claimAmountLabel = itemView.findViewById(R.id.lblClaimAmt);
            totalAmountLabel = itemView.findViewById(R.id.tvTotalAmount);
            remarkLabel = itemView.findViewById(R.id.tvRemark);

            expenseDateText = itemView.findViewById(R.id.txtExpanseDate);
            expenseDetailEdit = itemView.findViewById(R.id.edtExpanseDetail);
            billNumberEdit = itemView.findViewById(R.id.edtBillNumber);
            totalAmountEdit = itemView.findViewById(R.id.edtTotalAmt);
            contributionEdit = itemView.findViewById(R.id.edtEmpContAmt);
            claimAmountText = itemView.findViewById(R.id.txtClaimAmt);
            attachmentName = itemView.findViewById(R.id.attachment);
            attachmentText = itemView.findViewById(R.id.txtAttachment);
            remarkEdit = itemView.findViewById(R.id.edtRemark);
            gstCheckBox = itemView.findViewById(R.id.lblGstApplicable);
            removeButton = itemView.findViewById(R.id.item_remove);
            divider = itemView.findViewById(R.id.view);
            particularsSpinner = itemView.findViewById(R.id.spinnerexpenseType);

            attachmentCard = itemView.findViewById(R.id.cardview_image);
            attachmentImage = itemView.findViewById(R.id.img_attachment);
            deleteImage = itemView.findViewById(R.id.img_delete);

            // Both fonts are loaded from the app's assets again for every holder that is built.
            Typeface regularTypeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_regular.ttf");
            Typeface mediumTypeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/os_medium.ttf");

            expenseDateLabel.setTypeface(regularTypeface);
            claimAmountLabel.setTypeface(mediumTypeface);

            expenseDateText.setTypeface(mediumTypeface);
            expenseDetailEdit.setTypeface(mediumTypeface);
            billNumberEdit.setTypeface(mediumTypeface);
            totalAmountEdit.setTypeface(mediumTypeface);
            contributionEdit.setTypeface(mediumTypeface);
            claimAmountText.setTypeface(mediumTypeface);
            remarkEdit.setTypeface(regularTypeface);
            gstCheckBox.setTypeface(mediumTypeface);

            billNumberLabel.setTypeface(regularTypeface);
            expenseDetailLabel.setTypeface(regularTypeface);
            expenseTypeLabel.setTypeface(regularTypeface);
            claimAmountLabel.setTypeface(mediumTypeface);
            totalAmountLabel.setTypeface(mediumTypeface);
            remarkLabel.setTypeface(mediumTypeface);

            // The date text and its layout both open the date picker, because onClick handles them
            // in the same way.
            expenseDateText.setOnClickListener(this);
            removeButton.setOnClickListener(this);
            fromDateLayout.setOnClickListener(this);
            deleteImage.setOnClickListener(this);
            attachmentText.setOnClickListener(this);

            // Every field frame starts in the unselected drawable until its field gains focus.
            billNumberLayout.setBackgroundResource(R.drawable.layout_nonselected);
            expenseDetailLayout.setBackgroundResource(R.drawable.layout_nonselected);
            totalAmountLayout.setBackgroundResource(R.drawable.layout_nonselected);
            contributionLayout.setBackgroundResource(R.drawable.layout_nonselected);
            remarkLayout.setBackgroundResource(R.drawable.layout_nonselected);

            billNumberEdit.setOnFocusChangeListener(this);
            expenseDetailEdit.setOnFocusChangeListener(this);
            totalAmountEdit.setOnFocusChangeListener(this);
            contributionEdit.setOnFocusChangeListener(this);
            remarkEdit.setOnFocusChangeListener(this);

            // Fetches the particulars for the logged-in employee with the flag "All". Its result
            // replaces the shared particulars list used by every holder's spinner.
            String empId = UserDao.getInstance().getUser(context).getEmpId();
            ParticularsTask particularsTask = new ParticularsTask(context);
            particularsTask.execute(empId, "All");

            setFieldLabels();
        }

        private void removeItem(int position) {
            // The focus leaves the rows first, so a focused field stores its text into its own
            // row while that row is still in the list.
            ((View) itemView.getParent()).clearFocus();
            items.remove(position);
            // Refreshes the whole list, so every remaining row is bound again and its listeners
            // are set up again.
            notifyDataSetChanged();
        }

        /**
         * Each label is HTML in two font tags: the field name and a red '*' that marks it as
         * required.
         */
        private void setFieldLabels() {
            expenseDateLabel.setText(Html.fromHtml("<font color=+2131099725+>Bill Date</font> <font color=#cc0029>*</font>"));
            billNumberLabel.setText(Html.fromHtml("<font color=+2131099725+>Bill Nubmer</font> <font color=#cc0029>*</font>"));
            expenseDetailLabel.setText(Html.fromHtml("<font color=+2131099725+>Expense Detail</font> <font color=#cc0029>*</font>"));
            expenseTypeLabel.setText(Html.fromHtml("<font color=+2131099725+>Particular</font> <font color=#cc0029>*</font>"));
            totalAmountLabel.setText(Html.fromHtml("<font color=+2131099725+>Total Amount</font> <font color=#cc0029>*</font>"));
            remarkLabel.setText(Html.fromHtml("<font color=+2131099725+>Remark (If any)</font> <font color=#cc0029>*</font>"));
        }

        /**
         * Runs after each fetch. It builds an adapter over the shared particulars list and applies
         * the given typeface to both the closed view and the drop-down items. It then replaces the
         * spinner's listener. The new listener writes to the item at getAdapterPosition() and,
         * unlike the bind-time listener, sets the id to 0 when the placeholder is chosen.
         */
        void setupParticularsSpinner(final Typeface typeface) {
            ArrayAdapter<String> particularsArrayAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item_type, particulars) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView textView = (TextView) view;
                    textView.setTypeface(typeface);
                    return view;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView textView = (TextView) view;
                    textView.setTypeface(typeface);
                    return view;
                }
            };
            particularsArrayAdapter.setDropDownViewResource(R.layout.spinner_item_type_list);
            particularsSpinner.setAdapter(particularsArrayAdapter);
            particularsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (!particularsSpinner.getSelectedItem().toString().equalsIgnoreCase("Select Particular")) {
                        items.get(getAdapterPosition()).setParticularId(particularIds.get(particularsSpinner.getSelectedItem()));
                    } else
                        items.get(getAdapterPosition()).setParticularId(0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        @Override
        public void onClick(View v) {
            // A second tap before the refresh is laid out has no position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

            switch (v.getId()) {
                case R.id.img_delete:
                    // Clears the attachment path and hides the card. The full refresh then rebinds
                    // the row, and bindItemView shows the no-data image for it.
                    items.get(getAdapterPosition()).setAttachmentPath(null);
                    attachmentCard.setVisibility(View.GONE);
                    notifyDataSetChanged();
                    break;
                case R.id.item_remove:
                    // Empty fields are filled with "0.00" so that the listener gets numeric
                    // strings. Setting the amount texts runs this row's watchers first, which
                    // store zeros in the item and may send sums with true before this call.
                    if (totalAmountEdit.getText().toString().equals("")) {
                        totalAmountEdit.setText("0.00");
                    }
                    if (contributionEdit.getText().toString().equals("")) {
                        contributionEdit.setText("0.00");
                    }
                    if (claimAmountText.getText().toString().equals("")) {
                        claimAmountText.setText("0.00");
                    }
                    if (totalsListener != null) {
                        // Sends this row's own field texts, not list-wide sums, with false as the
                        // last argument. The row is then removed.
                        totalsListener.onAmountsChanged(totalAmountEdit.getText().toString(),
                                claimAmountText.getText().toString(),
                                contributionEdit.getText().toString(), false);
                    }
                    removeItem(getAdapterPosition());
                    break;
                case R.id.layoutFromDate:
                    Calendar calendar = Calendar.getInstance();
                    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int day) {
                            // The picker gives a 0-based month, so 1 is added before formatting.
                            // The text and the item get the same display string.
                            String date = AppUtils.formatDate(day, month + 1, year);
                            expenseDateText.setText(AppUtils.convertNumericDateToDisplay(date));
                            items.get(getAdapterPosition()).setExpenseDate(AppUtils.convertNumericDateToDisplay(date));
                        }
                    };
                    // With a stored return date, the picker opens on that date and allows
                    // flexibleDays on each side of it; with flexibleDays 5, it spans 5 days before
                    // to 5 days after. flexibleDays must then hold an integer string, because
                    // parseInt on its empty default throws NumberFormatException.
                    if (!prefs.getString("returndate", "").isEmpty()) {
                        String returnDate = AppUtils.toDayMonthYear(prefs.getString("returndate", ""));
                        // The converted return date is taken as day-month-year, split on '-':
                        // index 0 is the day, 1 the month and 2 the year.
                        String[] splitReturnDate = returnDate.split("-");
                        // The month is 1-based there, and Calendar and the picker count from 0.
                        calendar.set(Integer.parseInt(splitReturnDate[2]), Integer.parseInt(splitReturnDate[1]) - 1, Integer.parseInt(splitReturnDate[0]));
                        DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener, Integer.parseInt(splitReturnDate[2]), Integer.parseInt(splitReturnDate[1]) - 1, Integer.parseInt(splitReturnDate[0]));
                        Calendar limitDate = Calendar.getInstance();
                        limitDate.setTime(calendar.getTime());
                        limitDate.add(Calendar.DATE, Integer.parseInt(prefs.getString("flexibleDays", "")));
                        datePickerDialog.getDatePicker().setMaxDate(limitDate.getTimeInMillis());
                        // limitDate is reset from calendar before the minimum is set, so both
                        // limits are counted from the return date, not from each other.
                        limitDate.setTime(calendar.getTime());
                        limitDate.add(Calendar.DATE, -Integer.parseInt(prefs.getString("flexibleDays", "")));
                        datePickerDialog.getDatePicker().setMinDate(limitDate.getTimeInMillis());
                        datePickerDialog.setCancelable(false);
                        datePickerDialog.setTitle("Select the date");
                        datePickerDialog.show();
                    } else {
                        // Without a stored return date, the picker opens on today's date.
                        int mYear = calendar.get(Calendar.YEAR);
                        int mMonth = calendar.get(Calendar.MONTH);
                        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
                        DatePickerDialog datePickerDialog = new DatePickerDialog(context, dateSetListener, mYear, mMonth, mDay);
                        // Get today's date and set as maximum
                        long maxDate = AppUtils.parseNumericDateMillis(AppUtils.getTodayNumeric());
                        datePickerDialog.getDatePicker().setMaxDate(maxDate);
                        datePickerDialog.setCancelable(false);
                        datePickerDialog.setTitle("Select the date");
                        datePickerDialog.show();
                    }
                    break;
                // The attachment request goes out only when the network is available; otherwise a
                // warning snackbar is shown and the listener is not called.
                case R.id.txtAttachment:
                    if (AppUtils.isNetworkAvailable(context)) {
                        if (attachmentListener != null) {
                            attachmentListener.onAttachmentRequested(getAdapterPosition(), "Hello Hero");
                        }
                    } else {
                        AppUtils.showSnackbar(rootView, context.getResources().getString(R.string.no_internet), 1000, context.getResources().getColor(R.color.warning));
                    }
            }
        }

        /**
         * Sets a field's frame to the selected drawable while it has focus and back to the
         * unselected one when it loses focus. Views with other ids are ignored.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            switch (v.getId()) {
                case R.id.edtBillNumber:
                    if (hasFocus) {
                        billNumberLayout.setBackgroundResource(R.drawable.layout_selected);
                    } else {
                        billNumberLayout.setBackgroundResource(R.drawable.layout_nonselected);
                    }
                    break;
                case R.id.edtExpanseDetail:
                    if (hasFocus) {
                        expenseDetailLayout.setBackgroundResource(R.drawable.layout_selected);
                    } else {
                        expenseDetailLayout.setBackgroundResource(R.drawable.layout_nonselected);
                    }
                    break;
                case R.id.edtTotalAmt:
                    if (hasFocus) {
                        totalAmountLayout.setBackgroundResource(R.drawable.layout_selected);
                    } else {
                        totalAmountLayout.setBackgroundResource(R.drawable.layout_nonselected);
                    }
                    break;
                case R.id.edtEmpContAmt:
                    if (hasFocus) {
                        contributionLayout.setBackgroundResource(R.drawable.layout_selected);
                    } else {
                        contributionLayout.setBackgroundResource(R.drawable.layout_nonselected);
                    }
                    break;
                case R.id.edtRemark:
                    if (hasFocus) {
                        remarkLayout.setBackgroundResource(R.drawable.layout_selected);
                    } else {
                        remarkLayout.setBackgroundResource(R.drawable.layout_nonselected);
                    }
                    break;

            }
        }

        /**
         * Posts the employee id and flag as a form body off the main thread. On the main thread it
         * then rebuilds the shared particulars list and map, and sets up the spinner of the holder
         * that started it.
         */
        private class ParticularsTask extends AsyncTask<String, String, String> {
            private Dialog progressDialog;
            /**
             * Only a weak reference to the context is kept, and it is used just to show the
             * progress dialog.
             */
            private WeakReference<Context> contextRef;

            public ParticularsTask(Context context) {
                this.contextRef = new WeakReference<>(context);
            }

            @Override
            protected String doInBackground(String... inputs) {
                // Any failure in the request is logged and leaves the result null, which
                // onPostExecute treats as an empty list.
                String jsonStr = null;
                try {
                    String serverURL = "https://hr.example/hrapi/api/GetExpenseParticulars";
                    // inputs[0] is the employee id and inputs[1] the flag, in the order the holder
                    // constructor passes them.
                    String params = "EmpId=" + inputs[0] + "&Flag=" + inputs[1];
                    jsonStr = AppUtils.postBytes(serverURL, params.getBytes(StandardCharsets.UTF_8));
                    Log.e("Constraints", "Result : " + jsonStr);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return jsonStr;
            }

            @Override
            protected void onPostExecute(String jsonStr) {
                super.onPostExecute(jsonStr);
                Log.e("jsonObj X ", "" + jsonStr);

                // The progress dialog from onPreExecute is dismissed whatever the result.
                AppUtils.dismissSafely(progressDialog);

                // A response adds one entry per element of particularsList, in server order, and
                // then puts the placeholder at index 0. If parsing fails partway, the list keeps
                // the names added so far, has no placeholder, and the spinner is not set up. The
                // id map is never cleared, so names from earlier fetches stay mapped.
                if (jsonStr != null) {
                    particulars.clear();

                    try {
                        JSONObject reader = new JSONObject(jsonStr);
                        JSONArray particularsList = reader.getJSONArray("particularsList");
                        for (int i = 0; i < particularsList.length(); i++) {
                            JSONObject particularsJsonObject = particularsList.getJSONObject(i);
                            particulars.add(particularsJsonObject.getString("ParticularName"));
                            particularIds.put(particularsJsonObject.getString("ParticularName"), particularsJsonObject.getInt("Pid"));
                        }

                        particulars.add(0, "Select Particular");
                        setupParticularsSpinner(typeface);
                    } catch (JSONException err) {
                        err.printStackTrace();
                    }
                } else {
                    // A null result leaves only the placeholder, so the spinner still gets an
                    // adapter and shows "Select Particular".
                    particulars.clear();
                    particulars.add(0, "Select Particular");
                    setupParticularsSpinner(typeface);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is shown before the request starts, and onPostExecute dismisses it.
                progressDialog = AppUtils.showProgressDialog(contextRef.get());
            }
        }

    }
}
