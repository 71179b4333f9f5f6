/*
 * Stamps the end time if none is set yet, ends the base span, and stops with false if the base
 * refuses. Otherwise it divides start and end by 1000 and returns the processor's answer, or false
 * when there is no processor.
 */
package com.aliyun.sls.android.ot;

import com.aliyun.sls.android.ot.utils.TimeUtils;

public class RecordableSpan extends Span {
    private final ISpanProcessor spanProcessor;

    RecordableSpan(ISpanProcessor spanProcessor) {
        this.spanProcessor = spanProcessor;
    }

    @Override
    public boolean end() {
        synchronized (lock) {
            if (this.end == null) {
                this.end = TimeUtils.instance.now();
            }
        }

        boolean ret = super.end();
        if (!ret) {
            return false;
        }
        synchronized (lock) {
            this.start = this.start / 1000;
            this.end = this.end / 1000;
            if (spanProcessor != null) {
                return spanProcessor.onEnd(this);
            }
            return false;
        }
    }
}
