package com.valtarex.taf.plugin.tsd.util;

/**
 * This class contains all messages used by the TSD plugin, each message has a key which references a message in the messages properties
 * and a cached <code>Message</code> object with the same key, in order to avoid excessive <code>Message</code> instances creation.
 */
public class MessageUtil {

    // Error messages keys
    public static final String ERROR_INVALID_NOMETRIC = "taf-plugin-tsd.error.invalid.nometric";
    /**
     * Error keys are the same strings as the TsdError programmatic codes. Keep them identical.
     */
    public static final String ERROR_INVALID_NOMETRICNAME = "taf-plugin-tsd.error.invalid.nometricname";
    public static final String ERROR_INVALID_STARTTIME = "taf-plugin-tsd.error.invalid.starttime";

    // TSD datapoints messages
    public static final String TSDDATAPOINTS_CREATE = "taf-plugin-tsd.tsddatapoints.create";
    public static final String TSDDATAPOINTS_DELETE = "taf-plugin-tsd.tsddatapoints.delete";
    public static final String TSDDATAPOINTS_READ = "taf-plugin-tsd.tsddatapoints.read";
    public static final String TSDDATAPOINTS_UPDATE = "taf-plugin-tsd.tsddatapoints.update";

    /**
     * Cached messages
     */
    private static final Message MESSAGE_ERROR_INVALID_NOMETRIC = new Message(ERROR_INVALID_NOMETRIC);
    /**
     * Built once at class load and shared. Every accessor returns the same instance on each call.
     */
    private static final Message MESSAGE_ERROR_INVALID_NOMETRICNAME = new Message(ERROR_INVALID_NOMETRICNAME);
    private static final Message MESSAGE_ERROR_INVALID_STARTTIME = new Message(ERROR_INVALID_STARTTIME);
    private static final Message MESSAGE_TSDDATAPOINTS_CREATE = new Message(TSDDATAPOINTS_CREATE);
    private static final Message MESSAGE_TSDDATAPOINTS_DELETE = new Message(TSDDATAPOINTS_DELETE);
    private static final Message MESSAGE_TSDDATAPOINTS_READ = new Message(TSDDATAPOINTS_READ);
    private static final Message MESSAGE_TSDDATAPOINTS_UPDATE = new Message(TSDDATAPOINTS_UPDATE);

    /**
     * Private so the holder is never instantiated.
     */
    private MessageUtil() {
    }

    /**
     * Returns the cached message
     */
    public static final Message errorInvalidNometric() {
        // Always the same shared instance. Callers must not change its key or parameters.
        return MESSAGE_ERROR_INVALID_NOMETRIC;
    }

    /**
     * Returns the cached message
     */
    public static final Message errorInvalidNometricname() {
        return MESSAGE_ERROR_INVALID_NOMETRICNAME;
    }

    /**
     * Returns the cached message
     */
    public static final Message errorInvalidStarttime() {
        return MESSAGE_ERROR_INVALID_STARTTIME;
    }

    /**
     * Returns the cached message
     */
    public static final Message tsddatapointsCreate() {
        return MESSAGE_TSDDATAPOINTS_CREATE;
    }

    /**
     * Returns the cached message
     */
    public static final Message tsddatapointsDelete() {
        return MESSAGE_TSDDATAPOINTS_DELETE;
    }

    /**
     * Returns the cached message
     */
    public static final Message tsddatapointsRead() {
        return MESSAGE_TSDDATAPOINTS_READ;
    }

    /**
     * Returns the cached message
     */
    public static final Message tsddatapointsUpdate() {
        return MESSAGE_TSDDATAPOINTS_UPDATE;
    }

    /**
     * Fields are package-visible and not final. The cached instances are shared by all callers, so
     * a change made anywhere in the package is seen everywhere.
     */
    public static class Message {

        String key;

        Object[] localizationParameters;

        /**
         * Instantiate message
         *
         */
        private Message(String key) {

            this.key = key;
        }

        /**
         * Instantiate message with parameters
         *
         */
        private Message(String key, Object[] localizationParameters) {

            this.key = key;
            this.localizationParameters = localizationParameters;
        }

        public String getKey() {

            return this.key;
        }

        /**
         * Null for every cached message, because the one-argument constructor never sets
         * parameters.
         */
        public Object[] getLocalizationParameters() {

            return this.localizationParameters;
        }
    }
}
