// Stand-in for the host platform: a user's date format.
package kd.bos.servicehelper.inte;

public class InteServiceHelper {
    public static String getDateFormat(long userId) {
        return "yyyy-MM-dd";
    }
}
