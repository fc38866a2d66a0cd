package my.yes.devicemanager;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.material.tabs.TabLayout;

import my.yes.devicemanager.activity.MainTabActivity;
import my.yes.devicemanager.activity.ProfileActivity;

import org.junit.Test;

/** The language dialog of the Profile screen turns the Profile and Settings texts into Malay, then Chinese. */
public class LanguageTest extends RouterCase {

    @Test
    public void malayThenChineseReachProfileAndSettings() throws Exception {
        startRouter("huddle");
        savedLogin("huddle", "admin");
        openMainTabs();
        d.run(2000);

        choose("radio_malay");
        shows(ProfileActivity.class, "Profil", "Bahasa", "Bahasa Melayu", "Tukar Nama Pengguna dan Kata Laluan", "Log keluar");
        d.back();
        shows(MainTabActivity.class, "Persediaan Wi-Fi", "Status Kad SIM", "Senarai Sekatan", "Hubungi kami");

        // The second switch starts from main tabs that are already in Malay. choose finds the tab
        // and the rows by id, not by text, so it works whatever language is showing.
        choose("radio_chinese");
        shows(ProfileActivity.class, "个人资料", "语言", "简体中文", "更改用户名和密码", "退出登录");
        d.back();
        shows(MainTabActivity.class, "Wi-Fi 设置", "SIM 卡状态", "屏蔽列表", "联系我们");
    }

    /** Settings row Profile, the language dialog, a language, Save. */
    private void choose(String radio) {
        ((TabLayout) d.current().findViewById(R.id.tabs)).getTabAt(2).select();
        d.run(800);
        d.tap("setting_profile");
        d.waitFor(ProfileActivity.class, 5000);
        d.tap("txt_current_language");
        d.tap(radio);
        d.tap("btn_language_save");
        d.run(1000);
    }

    private void shows(Class<? extends Activity> screen, String... texts) {
        d.waitFor(screen, 5000);
        String s = d.describe();
        assertTrue(s, screen.isInstance(d.current()));
        for (String t : texts) {
            assertTrue(t + " missing in\n" + s, s.contains(t));
        }
    }
}
