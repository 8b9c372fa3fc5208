/*
 * Registers a new account by posting name, email and password to register.php. Field references
 * are taken in onActivityCreated, after onCreateView has inflated the layout and wired both
 * buttons. onClick checks that no field is blank and then sends the request. The server's reply
 * text is shown as-is in the error label.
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

public class SignUpFragment extends BaseFragment implements
		Response.Listener<String> {

	private EditText mTxtEmail;
	private TextView mLblError;
	private EditText mTxtPwd;
	private EditText mTxtName;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views can be looked up only once onCreateView has returned the inflated layout.
		mTxtEmail = (EditText) getView().findViewById(R.id.txtEmail);
		mLblError = (TextView) getView().findViewById(R.id.lblError);
		mTxtPwd = (EditText) getView().findViewById(R.id.txtPassword);
		mTxtName = (EditText) getView().findViewById(R.id.txtName);
	}

	public static SignUpFragment newInstance() {
		return new SignUpFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_sign_up, container,
				false);

		Button btnSignUp = (Button) view.findViewById(R.id.btnDoSignUp);
		btnSignUp.setOnClickListener(this);

		Button btnSignIn = (Button) view.findViewById(R.id.signInBtn);
		btnSignIn.setOnClickListener(this);


		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnDoSignUp:
			String name = mTxtName.getText().toString();
			String email = mTxtEmail.getText().toString();
			String pwd = mTxtPwd.getText().toString();

			// A field holding only spaces counts as blank. For example, a name of "  " trims to ""
			// and shows the all-fields-required message.
			if (name.trim().equalsIgnoreCase("")
					|| email.trim().equalsIgnoreCase("")
					|| pwd.trim().equalsIgnoreCase("")) {
				mLblError
						.setText(getActivity().getString(
								R.string.txt_all_field_required));
				break;
			}else{
				mLblError.setText("");
				mDoSignUp(email, name, pwd);
			}

			break;

		default:
			super.onClick(v);
			break;
		}

	}

	@Override
	public void onErrorResponse(Request request, VolleyError error) {
		super.onErrorResponse(request, error);
		hiderLoader();
	}

	private void mDoSignUp(String email, String name, String password) {
		// The form field names the register endpoint receives.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("email", email);
		params.put("pwd", password);

		// Request id 1.
		getNetworkManager(getActivity()).stringRequest(1,
				"register.php", this, this, params, false, Request.Method.POST);
		showLoader();
	}

	@Override
	public void onResponse(Request<String> request, String response,
			Response<String> rawResponse) {
		if (getView() == null || response == null) {
			return;
		}

		hiderLoader();
		// The raw reply is shown whatever it says, so the server's text decides what the user
		// reads on success or failure.
		mLblError.setText(response);
	}

	@Override
	public String trackEventName() {
		return "SignUpScreen";
	}
}
