/*
 * Hosts the registration fragments and keeps the data they share. Extras from the intent supply an
 * optional Facebook account and an optional existing User. When a User is given, the flow starts
 * at the first registration form in order to edit that profile; otherwise it starts at the terms
 * of use. Fragments write their fields into one LoginUserData through the two setLoginUserData
 * overloads and read the shared objects back with the getters.
 */
package gr.evbetro.greeksdoeatbetter.activities;

import android.os.Bundle;
import android.view.View;

import gr.evbetro.greeksdoeatbetter.R;
import gr.evbetro.greeksdoeatbetter.fragments.Register1Fragment;
import gr.evbetro.greeksdoeatbetter.fragments.TermsOfUseFragment;
import gr.evbetro.greeksdoeatbetter.io.models.FacebookAccount;
import gr.evbetro.greeksdoeatbetter.io.models.LoginUserData;
import gr.evbetro.greeksdoeatbetter.io.models.User;

/**
 * {@link android.app.Activity} to register a new user
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	public static final String EXTRA_FACEBOOK_ACCOUNT = "facebook_account";

    private LoginUserData  mUserData;
    private FacebookAccount mFacebookAccount;
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getExtras();
    }

    private void  getExtras(){
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            // Both extras may be absent, which leaves the fields null; a null mUser means a new
            // registration rather than a profile edit.
            mFacebookAccount = (FacebookAccount) bundle.getSerializable(EXTRA_FACEBOOK_ACCOUNT);
            mUser = (User) getIntent().getExtras().get(EXTRA_KEY_EDIT_PROFILE);
        }
    }

    @Override
    protected void initViews(){
        super.initViews();
        // Editing an existing profile skips the terms of use and opens the form directly.
        if(mUser != null){
            switchToFragment(Register1Fragment.newInstance(), R.id.lt_register_fragment, false, true, false, 0, 0);
        } else {
            switchToFragment(TermsOfUseFragment.newInstance(), R.id.lt_register_fragment, false, true, false, 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Both overloads create the LoginUserData only when it is missing and then fill in their own
     * fields, so the fields from each step add up in one object whatever the calling order.
     */
    public void setLoginUserData(String name, String surname, String email, String password, String address, User.Sex sex){
        if(mUserData == null) mUserData = new LoginUserData();
        mUserData.setName(name);
        mUserData.setSurname(surname);
        mUserData.setEmail(email);
        mUserData.setAddress(address);
        mUserData.setSex(sex);
        mUserData.setPassword(password);
    }

    public void setLoginUserData(String logoUrl, String description){
        if(mUserData == null) mUserData = new LoginUserData();
        mUserData.setDescription(description);
        mUserData.setLogoUrl(logoUrl);
    }

    /**
     * Returns null until a setLoginUserData overload has been called.
     */
    public LoginUserData getLoginUserData(){
        return mUserData;
    }

    public  FacebookAccount  getFacebookAccount(){
        return mFacebookAccount;
    }

    public User  getUserAccount(){  return mUser;   }
}
