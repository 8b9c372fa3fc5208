/*
 * Collects an email address and asks the server to reset that account's password, showing the
 * outcome in the error label. A click on the reset button clears the label, checks that the
 * trimmed email is not blank, and posts it. Other clicks go to BaseFragment. A reply of 0 means
 * the reset failed, and any other body means it succeeded.
 */
package football.social.app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import football.social.app.R;

import java.util.HashMap;

public class ForgotPasswordFragment extends BaseFragment implements Response.Listener<String> {

    /**
     * Looked up in onActivityCreated, so it is null until then. It shows both error text and the
     * success message.
     */
    private TextView mLblError;
    public static ForgotPasswordFragment newInstance(){
        return new ForgotPasswordFragment();
    }

    public ForgotPasswordFragment(){
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        Button btnDoForgotPassword = (Button)view.findViewById(R.id.btnDoForgotPassword);
        Button btnSignIn = (Button)view.findViewById(R.id.signInBtn);
        btnDoForgotPassword.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mLblError = (TextView)getView().findViewById(R.id.lblError);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnDoForgotPassword:{
                mLblError.setText("");
                EditText txtEmail = (EditText)getView().findViewById(R.id.txtEmail);
                // Only blank input is rejected here, and the untrimmed text is what gets sent.
                if(!txtEmail.getText().toString().trim().equalsIgnoreCase("")) {
                    mDoForgotPasswordRequest(txtEmail.getText().toString());
                } else {
                    ((TextView)getView().findViewById(R.id.lblError)).setText("Email can not be empty.");
                }
                break;
            }
            default:{
                super.onClick(view);
            }
        }
    }

    public void mDoForgotPasswordRequest(String email){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);

        // onResponse does not check the identifier, since this is the only request the fragment
        // sends.
        getNetworkManager(getActivity()).stringRequest(1, "forgotpwd.php", this, this, params, false, Request.Method.POST);
        showLoader();
    }

    @Override
    public void onErrorResponse(Request request, VolleyError volleyError) {
        // Shows Volley's error text as a toast; BaseFragment's error handler is not called here.
        showToast(volleyError.toString());
        hiderLoader();
    }

    @Override
    public void onResponse(Request<String> stringRequest, String s, Response<String> stringResponse) {
        if(getView() == null)
            return;

        if(s == null)
            return;

        hiderLoader();

        // Any body other than 0, after trimming, counts as success.
        if(!s.trim().equalsIgnoreCase("0")) {
            mLblError.setText(getActivity().getString(R.string.txt_passsword_reset_success));
        } else {
            mLblError.setText(getActivity().getString(R.string.txt_forgot_pwd_unsucess));
        }
    }

    @Override
    public String trackEventName() {
        return "ForgotPasswordScreen";
    }
}
