package com.lannonex.logisticsdk;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannonex.logisticsdk.cbm.CaptureActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that collects a bank (by IIN) and a 12-digit Aadhaar number, then replaces itself in
 * R.id.fragId with CaptureActivity, passing on the payment fields from its arguments.
 */
public class AadhaarProcessing  extends Fragment implements AdapterView.OnItemClickListener {
    private TextView txt_item = null;
    private static final char SPACE = ' ';
    String bank;
    String Suid;
    int len = 0;
    SharedPreferences sharedpreferences;
    public static ProgressDialog paydialog;
    Fragment fragment;
    private ArrayList<BankModel> array_sort;
    private ArrayList<BankModel> bankNameArray;
    int textlength = 0;
    private AlertDialog myalertDialog = null;
    /**
     * Static so the static aadharCardResponse can write the scanned number into the field; it
     * points at the view built by the latest onCreateView.
     */
    static EditText uidId;
    String IINid = "";
    /**
     * Static for the same reason; stays "--" until the arguments or a scan supply a name.
     */
    static String name = "--";
    String awbNo;
    String amnt;
    JSONArray jsonArray;
    TextView amt;
    /**
     * 1 while the bank list is unfiltered, 2 once the search text has changed; onItemClick uses it
     * to pick which list a tapped position refers to.
     */
    int selector = 0;

    private TextView list_of_Banks;
    int count = 0;
    String merchantId = "";
    String secureToken = "";
    String merchatTxnNo = "";
    String invoiceNo = "";
    String customerEmailID = "";
    String currencyCode = "";
    String deviceID = "";
    String addlParam1;
    String addlParam2;
    String mobileNo = "";
    String paymentInstID = "";
    LinearLayout para;
    String _ccNumber = "";
    String custmerMobileNo = "";
    CustomAlertAdapter customAlertAdapter;
    TextView amount;
    TextView awbaadhaar;
    JSONObject serchargeResponse;
    private String awbNumber;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.aadharprocessing, container, false);
        sharedpreferences = getActivity().getSharedPreferences("AppSdk", Context.MODE_PRIVATE);
        TextView banklist = (TextView) v.findViewById(R.id.listOfBanks);
        Button proceedbutton = (Button) v.findViewById(R.id.buttonProceed);

        bankNameArray = new ArrayList<BankModel>();
        array_sort = new ArrayList<BankModel>();



        list_of_Banks = (TextView) v.findViewById(R.id.listOfBanks);
        uidId = (EditText) v.findViewById(R.id.uidId);
        amount = (TextView) v.findViewById(R.id.aadharamt);
        awbaadhaar = (TextView) v.findViewById(R.id.awbAadhaar);
        para = (LinearLayout) v.findViewById(R.id.paraLayout);
        uidId.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.editicons32, 0);
        paydialog = new ProgressDialog(getActivity());
        paydialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        paydialog.setMessage("Please wait..");
        paydialog.setIndeterminate(true);
        paydialog.setCancelable(true);
        paydialog.setCanceledOnTouchOutside(false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getString("Amount") != null) {
                DecimalFormat df = new DecimalFormat();
                df.setMinimumFractionDigits(2);
                // Amount is shown and forwarded with two decimals, e.g. "150" becomes "150.00" and
                // "12.5" becomes "12.50". A non-numeric value throws NumberFormatException here.
                Float f = Float.parseFloat(bundle.getString("Amount"));
                df.format(f);
                amnt = String.format("%.2f", f);
                amount.setText(amnt);
            }

            if (bundle.getString("name") != null) {
                name = bundle.getString("name");
            }
            if (bundle.getString("merchantId") != null) {
                merchantId = bundle.getString("merchantId");
            }
            if (bundle.getString("customerEmailID") != null) {
                customerEmailID = bundle.getString("customerEmailID");
            }
            if (bundle.getString("mobileNo") != null) {
                mobileNo = bundle.getString("mobileNo");
            }
            if (bundle.getString("awbNumber") != null) {
                awbNumber = bundle.getString("awbNumber");
                awbaadhaar.setText(awbNumber);
            }
            if (bundle.getString("currencyCode") != null) {
                currencyCode = bundle.getString("currencyCode");
            }
            if (bundle.getString("deviceID") != null) {
                deviceID = bundle.getString("deviceID");
            }
            if (bundle.getString("addlParam1") != null) {
                addlParam1 = bundle.getString("addlParam1");
            }
            if (bundle.getString("addlParam2") != null) {
                addlParam2 = bundle.getString("addlParam2");
            }
            if (bundle.getString("paymentInstID") != null) {
                paymentInstID = bundle.getString("paymentInstID");
                // Inserts a hyphen after every four characters, e.g. "123456789012" becomes
                // "1234-5678-9012-". openBioScan strips all hyphens again before it validates.
                paymentInstID = paymentInstID.replaceAll("....", "$0-");
                uidId.setText(paymentInstID);
            }
            if (bundle.getString("custmerMobileNo") != null) {
                custmerMobileNo = bundle.getString("custmerMobileNo");

            }
        }
        banklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankClick(view);
            }
        });
        proceedbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBioScan(view);
            }
        });
        // Adds hyphens as digits are typed: "12345" becomes "1234-5" and "1234-56789" becomes
        // "1234-5678-9". When a deletion leaves the text at length 5 or 10, the trailing hyphen
        // goes too, so "1234-5" minus one character becomes "1234". Only edits that land exactly
        // on length 5 or 10 are reformatted; pasted text of other lengths is left as is.
        uidId.addTextChangedListener(new TextWatcher() {
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Recorded before every edit, including those caused by setText below. The nested
                // call then lands on a length other than 5 or 10 and changes nothing.
                prevL = uidId.getText().toString().length();
                System.out.println("lenght  before text chaged count ===" + count);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("lenght  on text chaged count ===" + count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String setText;
                int pos;
                int length = s.length();
                // The growing branch is checked first, so a same-length edit at length 5 or 10
                // also inserts a hyphen.
                if (prevL <= length && length == 5) {
                    String data = uidId.getText().toString();
                    String beginData = data.substring(0, 4);
                    String endData = Character.toString(data.charAt(length - 1));
                    setText = beginData + "-" + endData;
                    uidId.setText(setText);
                    pos = uidId.getText().length();
                    uidId.setSelection(pos);
                } else if (prevL <= length && length == 10) {
                    String data = uidId.getText().toString();
                    String beginData = data.substring(0, 9);
                    String endData = Character.toString(data.charAt(length - 1));
                    setText = beginData + "-" + endData;
                    uidId.setText(setText);
                    pos = uidId.getText().length();
                    uidId.setSelection(pos);
                } else if (prevL >= length && length == 5) {
                    uidId.setText(uidId.getText().toString().substring(0, uidId.getText().toString().length() - 1));
                    pos = uidId.getText().length();
                    uidId.setSelection(pos);
                } else if (prevL >= length && length == 10) {
                    uidId.setText(uidId.getText().toString().substring(0, uidId.getText().toString().length() - 1));
                    pos = uidId.getText().length();
                    uidId.setSelection(pos);
                }
            }
        });

        return v;
    }

    /**
     * Called by AadharCardScanner after a QR scan. It needs a prior onCreateView, since it writes
     * through the static uidId, and a non-null uid. The stored name is what openBioScan forwards.
     */
    public static void aadharCardResponse(String uid, String cutomername) {

        System.out.println("UID==" + uid);
        System.out.println("name==" + name);
        uid = uid.replaceAll("....", "$0-");
        uidId.setText(uid);
        name = cutomername;
    }

    /*Builds an error text with the HTTP response code; the text is not used further.*/
    private void handleHttpError(int responseCode) {

        String errorText = "Server communication error -^^&&&*** #" + responseCode;

    }

    private void OpenAadhaareDialogBox() {

        final Dialog dialog = new Dialog(getContext());
        dialog.setTitle("Enter Aadhaar Number ");
        dialog.getWindow().setLayout(800, 800);//Controlling width and height.
        dialog.setContentView(R.layout.aadhaar_no_input);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();

    }

    /**
     * Shows a searchable bank list dialog. Banks are loaded from preferences only on an open that
     * finds the list empty; later opens reuse them.
     */
    public void bankClick(View v) {
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(50, 10, 0, 0);
        // Reset on every open, so a tap made before typing indexes the full list.
        selector = 1;
        AlertDialog.Builder myDialog = new AlertDialog.Builder(getActivity());
        final EditText editText = new EditText(getActivity());
        editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.searchicon, 0);
        editText.setPadding(50, 50, 50, 50);
        editText.setHint("Search by Bank name");
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final ListView listview = new ListView(getActivity());

        layout.addView(editText);
        layout.addView(listview);
        myDialog.setView(layout);
        layout.setBackgroundColor(Color.parseColor("#ffffff"));
        if (bankNameArray.size() == 0)
            takeBanks();

        customAlertAdapter = new CustomAlertAdapter(getActivity(), bankNameArray);
        listview.setAdapter(customAlertAdapter);
        listview.setOnItemClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textlength = editText.getText().length();
                // array_sort is refilled in place; the adapter set below wraps this same list, so
                // positions in onItemClick match it.
                array_sort.clear();
                selector = 2;
                for (int i = 0; i < bankNameArray.size(); i++) {
                    // Case-insensitive substring match on the trimmed query, e.g. "hdf" matches
                    // "HDFC Bank". The length check uses the untrimmed query, so trailing spaces
                    // can exclude names shorter than the typed text.
                    if (textlength <= bankNameArray.get(i).getBankName().length() && bankNameArray.get(i).getBankName().toLowerCase().contains(editText.getText().toString().toLowerCase().trim())) {
                        array_sort.add(bankNameArray.get(i));
                    }
                }
                listview.setAdapter(new CustomAlertAdapter(getActivity(), array_sort));
            }
        });
        myDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // show the bank list dialog
        myalertDialog = myDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        try {
            BankModel bankModel = null;
            myalertDialog.dismiss();
            if (selector == 1) {
                bankModel = (BankModel) bankNameArray.get(position);
            }
            else if (selector == 2)
            {
                bankModel = (BankModel) array_sort.get(position);
            }
            IINid = bankModel.getBankIINId();
            list_of_Banks.setText(bankModel.getBankName());
        } catch (Exception e) {
        }
    }

    public void openCameraScan(View view) {

        openCamera();

    }

    private void openCamera() {
        // Goes to the scanner only if CAMERA is already granted. Otherwise it asks with request
        // code 100, showing a rationale dialog first when the platform says one is due.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                builder.setTitle("Need Camera Access Permission");
                builder.setMessage("This app needs camera access permission");
                builder.setPositiveButton("Grant",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 100);
                            }
                        });
                builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 100);
            }
        } else {
            proceedAfterPermission();
        }
    }
        private void proceedAfterPermission () {
            //We've been granted permission for CAMERA services you can do your task
            Intent intent = new Intent(getActivity(), AadharCardScanner.class);
            intent.putExtra("amnt",amnt);
            // Request code 1. The scanner hands its result back through the static
            // aadharCardResponse, not through the result intent.
            startActivityForResult(intent,1);
        }
        /**
         * Checks run in this order: bank chosen, number present, then exactly 12 characters after
         * removing hyphens. For example, "1234-5678-9012-" passes as "123456789012". Only the
         * first failing check is reported.
         */
        public void openBioScan (View view){
            bank = list_of_Banks.getText().toString();
            Suid = uidId.getText().toString();
            Suid = Suid.replaceAll("-", "");
            if ("".equals(IINid)) {
                Toast.makeText(getActivity(), "Select Your Bank ", Toast.LENGTH_SHORT).show();
            } else if ("".equals(Suid)) {
                Toast.makeText(getActivity(), "Enter or Scan Aadhaar Number ", Toast.LENGTH_SHORT).show();
            } else if (Suid.length() != 12) {
                Toast.makeText(getActivity(), "Enter valid Aadhaar No.", Toast.LENGTH_SHORT).show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("Amount", amnt);
                bundle.putSerializable("Name", name);
                bundle.putSerializable("Uid", uidId.getText().toString().replaceAll("-", ""));
                bundle.putSerializable("merchantId", merchantId);
                bundle.putSerializable("secureToken", secureToken);
                bundle.putSerializable("bankId", IINid);
                bundle.putSerializable("awbNumber", awbNumber);
                bundle.putSerializable("customerEmailID", customerEmailID);
                bundle.putSerializable("invoiceNo", invoiceNo);
                bundle.putSerializable("currencyCode", currencyCode);
                bundle.putSerializable("deviceID", deviceID);
                bundle.putSerializable("customerMobileNo",custmerMobileNo);
                bundle.putSerializable("addlParam1", addlParam1);
                bundle.putSerializable("addlParam2", addlParam2);
                bundle.putSerializable("mobileNo", mobileNo);
                Fragment fragment = new CaptureActivity();
                fragment.setArguments(bundle);
                FragmentManager mFragmentManager = getFragmentManager();
                FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
                // Not added to the back stack, so Back does not return to this fragment; the new
                // fragment is tagged "captureTag".
                mFragmentTransaction.replace(R.id.fragId, fragment, "captureTag");
                mFragmentTransaction.commit();
            }
        }
        /**
         * Expects a JSON array string under "bankJsonStringArray", each element having "bankName"
         * and "bankIIN". Both lists get the same BankModel objects, sorted by name ignoring case.
         * A parse error is printed, and the elements added before it are kept.
         */
        private void takeBanks () {
            try {
                SharedPreferences sharedpreferences = getActivity().getSharedPreferences("AppSdk", Context.MODE_PRIVATE);
                String bankArrayString = sharedpreferences.getString("bankJsonStringArray", null);
                System.out.println("BankArrayString Taken From Login to AadharPocessing ::\n" + bankArrayString);
                jsonArray = new JSONArray(bankArrayString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo = jsonArray.getJSONObject(i);
                    String bankName = jo.getString("bankName");
                    String bankIINId = jo.getString("bankIIN");
                    BankModel bankModel = new BankModel(bankIINId,bankName);
                    bankNameArray.add(bankModel);
                    array_sort.add(bankModel);
                    // Sorting inside the loop re-sorts after each addition; the final order equals
                    // one sort after the loop.
                    Collections.sort(bankNameArray, BankModel.bankNameComparator);
                    Collections.sort(array_sort, BankModel.bankNameComparator);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    /**
     * Passes the result to the fragment now in R.id.fragId if it is an EzeTapFragment or a
     * CaptureActivity; other fragments get nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        System.out.println("Intent data inside paymentoption intent==" + data);
        Toast.makeText(getContext(), "in payment option", Toast.LENGTH_LONG).show();

        android.support.v4.app.Fragment fragment = getFragmentManager().findFragmentById(R.id.fragId);
        if(fragment instanceof EzeTapFragment) {
            EzeTapFragment privfragment= (EzeTapFragment)fragment;
           // call the onActivityResult of that fragment
            privfragment.onActivityResult(requestCode, resultCode, data);
        }
        if(fragment instanceof CaptureActivity) {
            CaptureActivity privfragment1= (CaptureActivity)fragment;
            // call the onActivityResult of that fragment
            privfragment1.onActivityResult(requestCode, resultCode, data);
        }
    }
}
