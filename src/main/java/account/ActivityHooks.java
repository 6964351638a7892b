/*
 * Copies the three entries of a payment result map into fields once, at construction, so later
 * changes to the map do not show here.
 */
package account;

import java.util.Map;

/**
 * Reads the result map that Alipay's PayTask.payV2 returns: resultStatus ("9000" is paid),
 * result and memo.
 */
public class ActivityHooks {
    private final String resultStatus;
    private final String result;
    private final String memo;

    public ActivityHooks(Map<String, String> rawResult) {
        // A null map, like a missing key, leaves a field null, which toString prints as "null".
        if (rawResult == null) {
            resultStatus = null;
            result = null;
            memo = null;
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
