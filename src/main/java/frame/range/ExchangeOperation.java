/*
 * Remembers the id of one range so that another range can later be tested for the same id; copy
 * carries the id across.
 */
package frame.range;

import android.text.TextUtils;

public class ExchangeOperation extends RangeOperation {

    public String exchangeId;

    public ExchangeOperation() {
        super("Exchange");
    }

    @Override
    public RangeOperation copy(FrameSelectRange srcRange) {
        ExchangeOperation operation = new ExchangeOperation();
        operation.exchangeId = exchangeId;
        return operation;
    }

    public boolean matches(FrameSelectRange frameSelectRange) {
        // TextUtils.equals is null-safe: two null ids compare equal, and one null id compares
        // unequal.
        return TextUtils.equals(frameSelectRange.getRangeId(), exchangeId);
    }

    public void capture(FrameSelectRange frameSelectRange) {
        exchangeId = frameSelectRange.getRangeId();
    }
}
