/*
 * Collects a bank choice and a 12-digit ID number for a payment, then hands the payment's details
 * to a CaptureActivity fragment. onCreateView copies the payment fields from the fragment's
 * arguments into fields, shows the amount and AWB, and wires the bank list, the proceed button and
 * the camera button. bankClick opens a searchable dialog filled by takeBanks from a JSON list in
 * the "AppSdk" shared preferences, and onItemClick stores the picked bank's IIN. The ID can be
 * typed with dashes added by a TextWatcher, prefilled from the arguments, or set by the static
 * aadharCardResponse through the static uidId and name fields. openBioScan checks both values and
 * swaps CaptureActivity into R.id.fragId, and onActivityResult forwards results to whichever
 * fragment that container holds.
 */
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

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lannonex.logisticsdk.cbm.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener so that the bank dialog's ListView can report a tap to
 * onItemClick.
 */
public class AadhaarProcessing extends Fragment implements AdapterView.OnItemClickListener {
    private TextView txt_item = null;
    private static final char SPACE = ' ';
    String bank;
    String Suid;
    int len = 0;
    SharedPreferences sharedpreferences;
    /**
     * Static, so each onCreateView replaces the dialog that any earlier instance built.
     */
    public static ProgressDialog paydialog;
    Fragment fragment;
    /**
     * Holds the banks that match the search text, with array_sort filled alongside bankNameArray
     * by takeBanks.
     */
    private ArrayList<BankModel> array_sort;
    private ArrayList<BankModel> bankNameArray;
    int textlength = 0;
    private AlertDialog myalertDialog = null;
    /**
     * Static so that the static aadharCardResponse can reach the field; it points at the EditText
     * of the most recently created view.
     */
    static EditText uidId;
    /**
     * An empty string means no bank has been picked, and openBioScan refuses to proceed while it
     * stays empty.
     */
    String IINid = "";
    static String name = "--";
    String awbNo;
    String amnt;
    JSONArray jsonArray;
    TextView amt;
    /**
     * Says which list the dialog's positions index: 1 for the full bankNameArray, 2 for the
     * filtered array_sort.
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
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        final View view=inflater.inflate(R.layout.aadharprocessing,container,false);
        // Uses the same preferences file that takeBanks later reads for the bank list.
        sharedpreferences=getActivity().getSharedPreferences("AppSdk", Context.MODE_PRIVATE);
        final TextView banklist=(TextView)view.findViewById(R.id.listOfBanks);
        Button proceedbutton=(Button)view.findViewById(R.id.buttonProceed);
        bankNameArray = new ArrayList<>();
        array_sort = new ArrayList<>();
        list_of_Banks=(TextView)view.findViewById(R.id.listOfBanks);
        uidId=(EditText)view.findViewById(R.id.uidId);
        amount=(TextView)view.findViewById(R.id.aadharamt);
        awbaadhaar=(TextView)view.findViewById(R.id.awbAadhaar);
        para=(LinearLayout) view.findViewById(R.id.paraLayout);
        uidId.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.editicons32,  0);
        // A spinner that Back can cancel but a touch outside it cannot.
        paydialog = new ProgressDialog(getActivity());
        paydialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        paydialog.setMessage("Please wait..");
        paydialog.setIndeterminate(true);
        paydialog.setCancelable(true);
        paydialog.setCanceledOnTouchOutside(false);
        // With no arguments every field keeps its default, so amnt stays null and is sent as null
        // by openBioScan.
        Bundle bundle = this.getArguments();
        if(bundle !=null)
        {
            if(bundle.getString("Amount")!=null) {
                // A non-numeric "Amount" makes parseDouble throw NumberFormatException here.
                Double f=Double.parseDouble(bundle.getString("Amount"));

                // Always two decimals and a decimal point, e.g. "12.5" becomes "12.50".
                amnt = String.format(Locale.US, "%.2f",f);
                amount.setText(amnt);

            }
            if (bundle.getString("name") != null)
            {
                name = bundle.getString("name");
            }
            else
            {
                // name is static, so a payment without one resets it instead of sending the
                // last customer's name on
                name = "--";
            }
            if (bundle.getString("secureToken") != null)
            {
                secureToken = bundle.getString("secureToken");
            }
            if (bundle.getString("invoiceNo") != null)
            {
                invoiceNo = bundle.getString("invoiceNo");
            }
            if (bundle.getString("merchantId") != null)
            {
                merchantId = bundle.getString("merchantId");
            }
            if (bundle.getString("customerEmailID") != null)
            {
                customerEmailID = bundle.getString("customerEmailID");
            }
            if (bundle.getString("mobileNo") != null)
            {
                mobileNo = bundle.getString("mobileNo");
            }
            if(bundle.getString("awbNumber")!=null)
            {
                awbNumber=bundle.getString("awbNumber");
                awbaadhaar.setText(awbNumber);
            }
            if (bundle.getString("currencyCode") != null)
            {
                currencyCode = bundle.getString("currencyCode");
            }
            if (bundle.getString("deviceID") != null)
            {
                deviceID = bundle.getString("deviceID");
            }
            if (bundle.getString("addlParam1") != null)
            {
                addlParam1 = bundle.getString("addlParam1");
            }
            if (bundle.getString("addlParam2") != null)
            {
                addlParam2 = bundle.getString("addlParam2");
            }
            if (bundle.getString("paymentInstID") != null)
            {
                paymentInstID = bundle.getString("paymentInstID");
                // Uses the same grouping as aadharCardResponse and leaves a trailing dash, which
                // openBioScan strips before validating.
                paymentInstID=paymentInstID.replaceAll("....", "$0-");
                uidId.setText(paymentInstID);
            }
            if(bundle.getString("custmerMobileNo")!=null)
            {
                custmerMobileNo=bundle.getString("custmerMobileNo");
            }
        }
        banklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankClick(v);
            }
        });
        proceedbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBioScan(v);
            }
        });
        view.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCameraScan(v);
            }
        });
        // Inserts or removes a dash after each group of four digits while typing
        uidId.addTextChangedListener(new TextWatcher() {
            // Holds the length before each edit, so afterTextChanged can tell typing (same length
            // or longer) from deleting.
            int prevL = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                prevL = uidId.getText().toString().length();
                System.out.println("lenght  before text chaged count ===" + count);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                System.out.println("lenght  on text chaged count ===" + count);

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Typing the fifth character turns "12345" into "1234-5"; setText calls this
                // watcher again with prevL 5 and length 6, no branch matches, and the recursion
                // stops.
                if (prevL <= length && length == 5) {
                    String data = uidId.getText().toString();
                    String beginData = data.substring(0, 4);
                    String endData = Character.toString(data.charAt(length - 1));
                    uidId.setText(beginData + "-" + endData);
                    // setText puts the cursor at the start, so it is moved back to the end for
                    // typing to continue.
                    int pos = uidId.getText().length();
                    uidId.setSelection(pos);

                } else if (prevL <= length && length == 10) {
                    String data = uidId.getText().toString();
                    String beginData = data.substring(0, 9);
                    String endData = Character.toString(data.charAt(length - 1));

                    uidId.setText(beginData + "-" + endData);
                    int pos = uidId.getText().length();
                    uidId.setSelection(pos);
                } else if (prevL >= length && length == 5) {
                    uidId.setText(uidId.getText().toString().substring(0, uidId.getText().toString().length() - 1));
                    int pos = uidId.getText().length();
                    uidId.setSelection(pos);
                } else if (prevL >= length && length == 10) {
                    uidId.setText(uidId.getText().toString().substring(0, uidId.getText().toString().length() - 1));
                    int pos = uidId.getText().length();
                    uidId.setSelection(pos);
                }
            }
        });


        return view;
    }


    /**
     * Needs onCreateView to have run at least once, since uidId is assigned there; a null uid
     * throws NullPointerException at the first replaceAll.
     */
    public static void aadharCardResponse(String uid, String cutomername) {
        // Only the last four digits of the national ID are logged
        System.out.println("UID==" + uid.replaceAll(".(?=.{4})", "X"));
        // Logs the name still held from the arguments or an earlier call, because it is replaced
        // only after this line.
        System.out.println("name==" + name);
        // Puts a dash after each group of four, e.g. "123456789012" becomes "1234-5678-9012-";
        // openBioScan strips the dashes again before it checks the length.
        uid=uid.replaceAll("....", "$0-");
        uidId.setText(uid);
        // Overrides the name taken from the arguments, and openBioScan sends this value under
        // "Name".
        name=cutomername;


    }

    private void handleHttpError(final int statusCode) {

        final String errorText;
        errorText = "Server communication error -^^&&&*** #" + statusCode;
    }

    /**
     * The window is sized to 800 by 800 pixels before the layout is set, and a touch outside
     * closes the dialog.
     */
    private void OpenAadhaareDialogBox() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setTitle("Enter Aadhaar Number ");
        dialog.getWindow().setLayout(800, 800);
        dialog.setContentView(R.layout.aadhaar_no_input);

        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.show();

    }

    /**
     * Builds a new dialog, search box and list on each call, and reuses the bank list loaded
     * earlier.
     */
    public void bankClick(View view) {
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(50, 10, 0, 0);
        // Each new dialog first shows the unfiltered list, so positions index bankNameArray.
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

        // Loads the banks only while the list is empty, so a failed load is retried on the next
        // click.
        if (bankNameArray.size() == 0) {
            takeBanks();
        }
        customAlertAdapter = new CustomAlertAdapter(getActivity(), bankNameArray);
        listview.setAdapter(customAlertAdapter);
        // A tap goes to this fragment's onItemClick, which looks the bank up by position.
        listview.setOnItemClickListener(this);

        editText.addTextChangedListener(new TextWatcher() {

            // Keeps banks whose lower-cased name contains the lower-cased, trimmed query, but
            // compares the untrimmed length, so "sbi " (length 4) drops a three-letter name "SBI".
            public void afterTextChanged(Editable s) {
                textlength = editText.getText().length();
                array_sort.clear();
                // From the first keystroke on, positions index array_sort, even when the search
                // box is cleared again.
                selector = 2;
                for (int i = 0; i < bankNameArray.size(); i++) {
                    if (textlength <= bankNameArray.get(i).getBankName().length() && bankNameArray.get(i).getBankName().toLowerCase().contains(editText.getText().toString().toLowerCase().trim())) {
                        array_sort.add(bankNameArray.get(i));
                    }
                }
                listview.setAdapter(new CustomAlertAdapter(getActivity(), array_sort));

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        myDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        // Stored so that onItemClick can close the dialog once a bank is picked.
        myalertDialog = myDialog.show();

    }

    /**
     * Maps the position through selector to the list the dialog shows, then stores that bank's IIN
     * and shows its name; any exception is caught and ignored, and the earlier choice stays.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            BankModel bankModel = null;
            myalertDialog.dismiss();
            if (selector == 1) {
                bankModel = bankNameArray.get(position);
            } else if (selector == 2) {
                bankModel = array_sort.get(position);
            }
            IINid = bankModel.getBankIINId();
            list_of_Banks.setText(bankModel.getBankName());
        } catch (Exception e) {
        }
    }

    public void openCameraScan(View view) {
        openCamera();
    }

    /**
     * The request code passed with the camera permission request.
     */
    Integer REQUEST_CAMERA_PERMISSION = 100;

    /**
     * Opens the scanner at once when the camera permission is held; otherwise it asks for the
     * permission, first showing an explanation when the system says one is due.
     */
    private void openCamera() {

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CAMERA)) {
                androidx.appcompat.app.AlertDialog.Builder alertBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                alertBuilder.setTitle("Need Camera Access Permission");
                alertBuilder.setMessage("This app needs camera access permission");
                alertBuilder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                                REQUEST_CAMERA_PERMISSION);
                    }
                });
                alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertBuilder.show();
            } else {

                // This class has no permission-result handler, so the scanner opens only from a
                // later tap once the permission is held.
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION);
            }
        } else {

            proceedAfterPermission();
        }
    }

    /**
     * Started from the fragment with request code 1 and the formatted amount, so its result comes
     * back to this fragment's onActivityResult.
     */
    private void proceedAfterPermission() {

        Intent i = new Intent(getActivity(), AadharCardScanner.class);
        i.putExtra("amnt", amnt);
        startActivityForResult(i, 1);
    }

    /**
     * Checks in order for a picked bank, a non-empty ID and exactly 12 characters once dashes are
     * removed; "1234-5678-901" gives 11 characters and is rejected.
     */
    public void openBioScan(View view) {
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

            // secureToken and invoiceNo are empty unless the arguments carry them. The field
            // custmerMobileNo is sent under the key "customerMobileNo".
            Bundle bundle = new Bundle();
            bundle.putSerializable("Amount", amnt);
            bundle.putSerializable("Name", name);
            // Strips dashes again from the field itself rather than reusing Suid, which holds the
            // same text.
            bundle.putSerializable("Uid", uidId.getText().toString().replaceAll("-", ""));
            bundle.putSerializable("merchantId", merchantId);
            bundle.putSerializable("secureToken", secureToken);
            bundle.putSerializable("bankId",IINid);
            bundle.putSerializable("awbNumber",awbNumber);
            bundle.putSerializable("customerEmailID", customerEmailID);
            bundle.putSerializable("invoiceNo", invoiceNo);
            bundle.putSerializable("currencyCode", currencyCode);
            bundle.putSerializable("deviceID", deviceID);
            bundle.putSerializable("customerMobileNo", custmerMobileNo);
            bundle.putSerializable("addlParam1", addlParam1);
            bundle.putSerializable("addlParam2", addlParam2);
            bundle.putSerializable("mobileNo", mobileNo);
            // The replace is not added to the back stack, so Back does not bring this screen back
            // by popping it.
            Fragment nf=new CaptureActivity();
            nf.setArguments(bundle);
            FragmentManager mFragmentManager = getFragmentManager();
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.fragId, nf,"captureTag");
            mFragmentTransaction.commit();

        }
    }
    /**
     * Reads the JSON array saved under "bankJsonStringArray"; each object needs "bankName" and
     * "bankIIN". A missing string or a bad entry throws and is caught, keeping only the banks
     * added before it.
     */
    private void takeBanks() {
        try {
            SharedPreferences sharedpreferences=getActivity().getSharedPreferences("AppSdk", Context.MODE_PRIVATE);
            String bankArrayString = sharedpreferences.getString("bankJsonStringArray", null);
            System.out.println("BankArrayString Taken From Login to AadharPocessing ::\n"+ bankArrayString);

            // A null string (nothing saved) makes JSONArray throw, so both lists stay empty.
            jsonArray = new JSONArray(bankArrayString);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jo = jsonArray.getJSONObject(i);
                String bankName = jo.getString("bankName");
                String bankIINId = jo.getString("bankIIN");

                BankModel bankModel=new BankModel(bankIINId,bankName);
                bankNameArray.add(bankModel);
                // Both lists share the same BankModel objects, so the filtered list starts out
                // equal to the full one.
                array_sort.add(bankModel);
                // Sorting after each add leaves both lists ordered by bankNameComparator at every
                // step of the loop.
                Collections.sort(bankNameArray, BankModel.bankNameComparator);
                Collections.sort(array_sort, BankModel.bankNameComparator);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Passes the codes unchanged to the fragment now in R.id.fragId when it is an EzeTapFragment
     * or a CaptureActivity; when that container still holds this fragment, neither branch runs and
     * the result is only logged and toasted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        System.out.println("Intent data inside paymentoption intent==" + data);
        Toast.makeText(getContext(), "in payment option", Toast.LENGTH_LONG).show();
        Fragment fragment= getFragmentManager().findFragmentById(R.id.fragId);
        if(fragment instanceof EzeTapFragment){

            ((EzeTapFragment)fragment).onActivityResult(requestCode,resultCode,data);
        }
        if(fragment instanceof CaptureActivity){

            ((CaptureActivity)fragment).onActivityResult(requestCode,resultCode,data);
        }
    }

}
