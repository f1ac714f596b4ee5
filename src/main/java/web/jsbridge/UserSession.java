/*
 * Static session facade the bridge reads for user, seat, token, theme and device facts, plus entry
 * points for login scan, one-key call, logout and OCR. As written, every getter returns a fixed
 * default: null for strings, 0 for numbers, false for isLogin, isChildDevice and isLoginRequired,
 * and true for isVisitorLogin. Together these describe a signed-out visitor. The void actions and
 * recognize return without doing anything, and recognize never calls its callback.
 */
package web.jsbridge;

import com.selmero.reader.mvp.BaseFragment;

public class UserSession {



    public static String getUserName() {
        return null;
    }

    public static String getUserGender() {
        return null;
    }

    public static String getUserCard() {
        return null;
    }

    public static int getUserAge() {
        return 0;
    }


    public static boolean isVisitorLogin() {
        return true;
    }

    public static boolean isLogin() {
        return false;
    }


    public static boolean isLoginRequired(BaseFragment<?> fragment, String loginType) {
        return false;

    }


    public static int getSeatNumber(){
        return  0;
    }
    public static String getSeatPosition(){
        return  null;
    }
    public static String getBorStatus(){
        return  null;
    }

    public static boolean isChildDevice() {
        return  false;
    }

    public static String getOpenapiAccessToken() {
        return  null;
    }

    public static String getUserBorId() {
        return  null;
    }


    public static String getAccessToken() {
        return  null;
    }

    public static String getTheme() {
        return  null;
    }

    public static String getUserAvatar() {
        return  null;
    }

    public static void startLoginScan() {


    }

    public static void oneKeyCall() {


    }

    public static void logout() {

    }


    //图像识别
    public interface OcrCallback{

    }

    public static  void recognize(String path,OcrCallback callback){

    }


}
