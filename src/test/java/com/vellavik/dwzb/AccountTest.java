/*
 * Robolectric tests that drive the account screens through Host, which starts activities, types,
 * taps and waits on the main looper, against the stub Backend. setUp resets the backend, the
 * current user and the stored identity, so each test starts logged out. Tests act through view id
 * names or visible text, then check App.currentUser, Constant's stored username and identity,
 * toasts or the top activity. The offline-notice tests first log in and open a WebActivity page,
 * then have the backend refuse that identity.
 */
package com.vellavik.dwzb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.common.util.Constant;
import com.dawang.live.tank.R;
import com.vellavik.dwzb.activity.LoginActivity;
import com.vellavik.dwzb.activity.WebActivity;
import com.vellavik.dwzb.api.ApiUrls;
import com.vellavik.dwzb.api.ServerApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stub.backend.Backend;

// logging in, registering, resetting the password, third-party logins, the offline notice, web pages
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh Host with an empty
     * activity stack.
     */
    Host host = new Host();

    @Before
    public void setUp() {
        Backend.reset();
        App.currentUser = null;
        Constant.removeIdentity();
    }

    LoginActivity openLogin() {
        return host.start(LoginActivity.class, new Intent());
    }

    void logIn(String phone, String password) {
        host.type("login_username", phone);
        host.type("login_password", password);
        host.tap("login_submit");
    }

    boolean finished() {
        // After a successful login the screen finishes itself. Host takes finished activities off
        // its stack, so top() turns null once LoginActivity was the only one; the wait is up to 5
        // s.
        return host.idleUntil(() -> host.top() == null, 5000);
    }

    @Test
    public void logInWithPhoneAndPassword() {
        openLogin();
        logIn("13800000001", "123456");
        assertTrue(finished());
        assertEquals("小明", App.currentUser.getNickname());
        assertEquals("13800000001", Constant.getUsername());
        assertFalse(Constant.getIdentity().isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsTheScreens() {
        openLogin();
        // An empty password is refused on the client with a toast. The wrong password then returns
        // the server's message and sets no user.
        logIn("13800000001", "");
        assertTrue(host.toast("密码 不能为空!"));
        logIn("13800000001", "654321");
        assertTrue(host.toast("用户名或密码错误"));
        assertNull(App.currentUser);
        host.tap("login_reg");
        host.tap("reg_getcheckcode");
        // With the phone field empty, the register screen's code button only shows a toast.
        assertTrue(host.toast("请输入手机号码!"));
    }

    @Test
    public void registerWithSmsCode() {
        openLogin();
        host.tap("login_reg");
        assertTrue(host.screen().contains("注 册"));
        host.type("reg_username", "13900000009");
        host.tap("reg_getcheckcode");
        // The button label changes to a waiting text once the code request succeeds. The backend
        // keeps the code it sent, which stands in here for reading an SMS.
        assertTrue(host.idleUntil(() -> host.screen().contains("等待"), 5000));
        String code = Backend.smsCode("13900000009");
        // Moving the main looper 61 s ahead runs the countdown past its end, so the button shows
        // its label again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(host.screen().contains("获取验证码"));
        host.type("reg_checkcode", code);
        host.type("reg_nickname", "小新");
        host.type("reg_password", "abc123");
        host.type("reg_password2", "abc123");
        host.tap("reg_submit");
        // Submitting without ticking the agreement box is refused. After ticking it, the same form
        // goes through.
        assertTrue(host.toast("请同意注册协议并勾选!"));
        host.tap("reg_checkbox");
        host.tap("reg_submit");
        assertTrue(finished());
        assertEquals("13900000009", App.currentUser.getMobilephone());
        assertEquals("小新", App.currentUser.getNickname());
    }

    // a register code asked for first does not hold back the reset code
    @Test
    public void resetPasswordWithSmsCodeThenLogIn() {
        openLogin();
        host.tap("login_reg");
        host.type("reg_username", "13900000009");
        host.tap("reg_getcheckcode");
        assertTrue(host.shows("等待"));
        // Registration is left while its countdown still runs, then a reset code is asked for
        // another number.
        host.tap("view_btn_back");
        host.tap("login_forgetpwd");
        host.type("reset_username", "13800000002");
        host.tap("reset_getcheckcode");
        assertTrue(host.idleUntil(() -> Backend.smsCode("13800000002") != null, 5000));
        host.type("reset_checkcode", Backend.smsCode("13800000002"));
        host.type("reset_password", "654321");
        host.type("reset_password2", "654321");
        host.tap("reset_submit");
        // A successful reset returns to the login screen, where the new password then works.
        assertTrue(host.toast("提交成功,请重新登录!"));
        assertTrue(host.screen().contains("登 录"));
        logIn("13800000002", "654321");
        assertTrue(finished());
        assertEquals("阿强", App.currentUser.getNickname());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the register countdown ends
    }

    @Test
    public void qqAndKzLogins() {
        openLogin();
        host.tap("btn_qq_login");
        assertTrue(finished());
        // The first third-party button logs in with no further input, and the user records where
        // it came from in from_type.
        assertEquals("qq", App.currentUser.getFrom_type());

        openLogin();
        // The second third-party login opens its own account and password form, reached by these
        // id names.
        host.tap("btn_vellavik_login");
        host.type("kz_combox_account_name", "kzplayer");
        host.type("kz_pass_logon_input_pwd_edit", "secret");
        host.tap("kz_pass_logon_button");
        assertTrue(finished());
        assertEquals("kz", App.currentUser.getFrom_type());
        assertEquals("kzplayer", App.currentUser.getNickname());
    }

    WebActivity loggedInOnAPage() {
        openLogin();
        logIn("13800000001", "123456");
        assertTrue(finished());
        // The page is opened directly with title and url extras, so the offline notice later shows
        // over a WebActivity rather than the login screen.
        Intent page = new Intent().putExtra("title", "关于我们").putExtra("url", ApiUrls.serverAddress + "/home/getProtocolHtml.shtml?type=1");
        return host.start(WebActivity.class, page);
    }

    @Test
    public void kickedUserGetsTheOfflineNoticeAndLogsInAgain() throws Exception {
        loggedInOnAPage();
        // The API call is made directly, not through a screen. Its refused identity leads to the
        // notice on whatever activity is on top.
        Backend.kickIdentity(Constant.getIdentity());
        ServerApi.fetchTaskList();
        ServerApi.fetchTaskList(); // a second call refused while the notice shows: one notice
        assertTrue(host.idleUntil(() -> host.screen().contains("下线通知"), 3000));
        // Tapping the notice's relogin text opens LoginActivity and removes the notice.
        host.tap("重新登录");
        assertTrue(host.idleUntil(() -> host.top() instanceof LoginActivity, 2000));
        assertFalse(host.screen().contains("下线通知"));
    }

    @Test
    public void expiredIdentityGetsTheOfflineNoticeAndCancelGoesOnAsGuest() throws Exception {
        loggedInOnAPage();
        Backend.expireIdentity(Constant.getIdentity());
        ServerApi.fetchTaskList();
        assertTrue(host.idleUntil(() -> host.screen().contains("下线通知"), 3000));
        // Cancel keeps the user going as a guest: the nickname starts with 游客, the stored identity
        // becomes an empty string and the page stays on top.
        host.tap("pop_cancle");
        assertTrue(host.idleUntil(() -> App.currentUser.getNickname().startsWith("游客"), 6000));
        assertEquals("", Constant.getIdentity());
        assertTrue(host.top() instanceof WebActivity);
    }

    @Test
    public void agreementLinkOpensTheWebPage() {
        openLogin();
        host.tap("login_reg");
        host.tap("reg_agreement");
        assertTrue(host.idleUntil(() -> host.top() instanceof WebActivity, 2000));
        // The agreement link opens the protocol page with type=3, unlike the type=1 page that
        // loggedInOnAPage opens.
        assertEquals("注册协议", ((TextView) host.top().findViewById(R.id.public_title)).getText().toString());
        WebView web = (WebView) host.top().findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/home/getProtocolHtml.shtml?type=3"));
        host.tap("view_btn_back");
        assertTrue(host.idleUntil(() -> host.top() instanceof LoginActivity, 2000));
    }

    @Test // a volume key on a page with history leaves the page; the back key goes a page back
    public void otherKeysLeaveTheWebPageWhereItIs() {
        WebView web = (WebView) loggedInOnAPage().findViewById(R.id.webview);
        shadowOf(web).pushEntryToHistory(web.getUrl()); // a link on the page followed: a phone's WebView keeps the history, Robolectric's does not
        shadowOf(web).pushEntryToHistory(web.getUrl() + "#about");
        // The key goes to the decor view as a phone sends it, so the activity's own key handling
        // sees it; the volume key must leave the history where it is.
        host.top().getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertTrue(web.getUrl().endsWith("#about"));
        // host.back sends the back key to the front focusable window. It steps the WebView one
        // entry back while WebActivity stays on top.
        host.back();
        assertFalse(web.getUrl().endsWith("#about"));
        assertTrue(host.top() instanceof WebActivity);
    }
}
