package cn.privevex.log;

import android.util.Log;

/**
 * Debug logging over android.util.Log, tagged by class and grouped under a method name:
 * {@code LOGGER.method("onSuccess").debug("body", text)}.
 */
public class Logger {

    private final String mTag;
    private final String mMethod;

    private Logger(String tag, String method) {
        mTag = tag;
        mMethod = method;
    }

    public static Logger getLogger(Class<?> clazz) {
        // The tag is the simple class name without the package; a null method means no prefix.
        return new Logger(clazz.getSimpleName(), null);
    }

    public static Logger getObjLogger(Object object) {
        // Uses the runtime class, so a subclass instance logs under the subclass's name.
        return getLogger(object.getClass());
    }

    /**
     * Returns a new Logger for the given method, so the shared static loggers keep no state.
     */
    public Logger method(String methodName) {
        return new Logger(mTag, methodName);
    }

    public void debug(Object... args) {
        StringBuilder sb = new StringBuilder();
        if (mMethod != null) {
            sb.append(mMethod).append(':');
        }
        // A null varargs array logs " null" instead of throwing; e.g. method "onSuccess" with
        // ("body", "ok") logs "onSuccess: body ok".
        if (args == null) {
            sb.append(" null");
        } else {
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
        }
        Log.d(mTag, sb.toString());
    }
}
