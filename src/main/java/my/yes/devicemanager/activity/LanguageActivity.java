/*
 * A dialog that lets the user pick English, Malay or Chinese and applies the choice to the parent
 * activity. onCreate preselects a radio button from the code stored under "app_current_locale".
 * Save runs changeLanguage, and Cancel only dismisses. Applying a language stores the new code,
 * restarts the parent with the intent it was launched with, then updates the default locale and
 * the parent's resource configuration.
 */
package my.yes.devicemanager.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.Locale;

import my.yes.devicemanager.R;
import my.yes.devicemanager.util.CommonMethods;
import my.yes.devicemanager.util.CustomWaitDialog;
import my.yes.devicemanager.util.Log;
import my.yes.devicemanager.util.SharedPreferencesTool;

public class LanguageActivity extends Dialog implements
        android.view.View.OnClickListener {
    private static final String TAG = "Language";
    public Activity m_activity;
   public  Context m_context;
    public Dialog m_dialog;
    RadioGroup m_radioGroup;
    CustomWaitDialog waitDialog = null;
    /**
     * Taken from the parent at construction so changeLanguage can relaunch the same screen after
     * finishing it.
     */
    Intent m_intent = null;
    RadioButton radioMalay = null;


    public LanguageActivity(Activity parent) {
        super(parent);
        m_activity = parent;

        m_context = this.getContext();
        m_intent = m_activity.getIntent();

    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.language_select);

        // Color 0 is fully transparent, so only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        m_radioGroup=(RadioGroup) findViewById(R.id.radio_lan_group);

        // If the stored code matches none of "en", "ms" or "zh", no button is preselected; Save
        // then builds no locale unless the user checks one.
        String language=SharedPreferencesTool.readStrConfig("app_current_locale", m_activity);

        if(language.compareToIgnoreCase("en") == 0)
        {
            m_radioGroup.check(R.id.radio_english);
        }
        else if(language.compareToIgnoreCase("ms") == 0)
        {
            m_radioGroup.check(R.id.radio_malay);
        }
        else if(language.compareToIgnoreCase("zh") == 0)
        {
            m_radioGroup.check(R.id.radio_chinese);
        }

        radioMalay = (RadioButton) findViewById(R.id.radio_malay);
        radioMalay.setOnClickListener(this);

        Button btn_cancel=(Button) findViewById(R.id.btn_language_cancel);
        btn_cancel.setOnClickListener(this);

        Button btn_save = (Button) findViewById(R.id.btn_language_save);
        btn_save.setOnClickListener(this);

        Log.debug(TAG,"Oncreate");

        CommonMethods.setAnalyticsScreenName(m_activity,TAG);
    }


    @Override
    public void onClick(View v) {
        // Only the two buttons have cases; Save also dismisses, because changeLanguage ends with
        // dismiss().
        switch (v.getId())
        {
            case R.id.btn_language_cancel:
              dismiss();
                break;
            case R.id.btn_language_save:
                 changeLanguage();

                break;


        }
    }

    /**
     * Compares the checked button with the current default locale's language, not with the stored
     * preference, and builds a locale only when they differ. For example, with default "en" and
     * Chinese checked, locale becomes zh, lang becomes "zh" and an analytics event is sent. With
     * English checked and default already "en", locale stays null and the dialog just closes. Only
     * one id can be checked, so at most one branch assigns.
     */
    private void changeLanguage()
    {
        Log.debug(TAG,"Change Language enter");
        String language = Locale.getDefault().getLanguage();
        Locale locale = null;
        String lang = null;

        if(m_radioGroup.getCheckedRadioButtonId() == R.id.radio_english)
        {
            if(language.compareToIgnoreCase("en") != 0) {
                locale = new Locale("en");

                Log.debug(TAG,"change to englisgh");
                lang="en";


                CommonMethods.sendAnalyticsEvent(m_activity,TAG,"Change to English","Change language to English");
            }
        }



        if(m_radioGroup.getCheckedRadioButtonId() == R.id.radio_malay)
        {
            if(language.compareToIgnoreCase("ms") != 0) {
                locale = new Locale("ms");

                Log.debug(TAG,"change to bahasa");
                lang="ms";

                CommonMethods.sendAnalyticsEvent(m_activity,TAG,"Change to Bahasa Malaysia","Change language to Bahasa Malaysia");

            }
        }

        if(m_radioGroup.getCheckedRadioButtonId() == R.id.radio_chinese)
        {
            if(language.compareToIgnoreCase("zh") != 0) {
                locale = new Locale("zh");

                Log.debug(TAG,"change to Chinese");
                lang="zh";

                CommonMethods.sendAnalyticsEvent(m_activity,TAG,"Change to Chinese","Change language to Chinese");

            }
        }



        // A non-null locale means one branch ran, so lang is set as well.
        if(locale != null)
        {
            // Persisting the code makes onCreate preselect this language the next time the dialog
            // opens.
            SharedPreferencesTool.writeStrConfig("app_current_locale", lang, m_activity);
           m_activity.finish();
           m_activity.startActivity(m_intent);


            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            // Pushes the new locale into the parent's base-context resources so strings resolve in
            // the chosen language.
            m_activity.getBaseContext().getResources().updateConfiguration(config,
                    m_activity.getBaseContext().getResources().getDisplayMetrics());

            // recreate MainTabActivity to use the new language
            MainTabActivity.recreateOnLangChange();

            Log.debug(TAG,"change to selected lang");
        }



        // Runs whether or not a language was applied.
        dismiss();
    }



}
