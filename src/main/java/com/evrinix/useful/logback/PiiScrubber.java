/*
 * Builds a logback JsonLayout whose behaviour can be supplied, method by method, by Clojure
 * functions in the namespace com.evrinix.useful.logback.pii-scrubber. Each call reads a Var,
 * invokes the bound function with this instance as its first argument followed by the Java
 * arguments, and otherwise runs the inherited code. The static block loads the namespace on class
 * initialisation, so the Vars can be bound before any instance exists. The constructor requires
 * -init and keeps part of its result in the final state field. Overloaded methods check a Var with
 * a type suffix before the plain Var, and superDoLayout gives the Clojure side a direct route to
 * the inherited doLayout.
 */
package com.evrinix.useful.logback;

import ch.qos.logback.classic.pattern.ThrowableHandlingConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.contrib.json.JsonFormatter;
import ch.qos.logback.contrib.json.classic.JsonLayout;
import ch.qos.logback.core.Context;
import ch.qos.logback.core.status.Status;
import ch.qos.logback.core.status.StatusManager;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import java.text.DateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Class that extends ch.qos.logback.contrib.json.classic.JsonLayout. Each method delegates to the
 * matching function in the Clojure namespace com.evrinix.useful.logback.pii-scrubber when that
 * function is bound, and otherwise falls back to the JsonLayout implementation.
 */
public class PiiScrubber extends JsonLayout {

    /**
     * Each field names a function by namespace and a dash-prefixed method name. Var.internPrivate
     * creates the Var if it does not exist yet, so these fields are never null, even before the
     * namespace loads. Every method reads isBound and get on each call rather than caching the
     * function, so redefining a function in the namespace changes the behaviour of instances that
     * already exist.
     */
    private static final Var initVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-init");
        private static final Var mainVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-main");
        private static final Var stopVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-stop");
        private static final Var getTimestampFormatTimezoneIdVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getTimestampFormatTimezoneId");
        private static final Var addTimestampVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addTimestamp");
        private static final Var setIncludeMessageVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeMessage");
        private static final Var isIncludeLevelVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeLevel");
        private static final Var getFileHeaderVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getFileHeader");
        private static final Var addMapVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addMap");
        private static final Var setIncludeLoggerNameVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeLoggerName");
        private static final Var setIncludeLevelVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeLevel");
        private static final Var getStatusManagerVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getStatusManager");
        private static final Var setFileHeaderVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setFileHeader");
        private static final Var getPresentationFooterVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getPresentationFooter");
        private static final Var getThrowableProxyConverterVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getThrowableProxyConverter");
        private static final Var setIncludeTimestampVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeTimestamp");
        private static final Var setIncludeContextNameVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeContextName");
        private static final Var setContextVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setContext");
        private static final Var isIncludeThreadNameVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeThreadName");
        private static final Var isIncludeMessageVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeMessage");
        private static final Var toStringVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-toString");
        private static final Var isIncludeExceptionVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeException");
        private static final Var getContentTypeVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getContentType");
        private static final Var getTimestampFormatVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getTimestampFormat");
        private static final Var setPresentationHeaderVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setPresentationHeader");
        private static final Var setFieldVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setField");
        private static final Var setJsonFormatterVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setJsonFormatter");
        private static final Var isStartedVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isStarted");
        private static final Var startVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-start");
        private static final Var isAppendLineSeparatorVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isAppendLineSeparator");
        private static final Var getFileFooterVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getFileFooter");
        private static final Var getPresentationHeaderVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getPresentationHeader");
        private static final Var addInfoVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addInfo");
        private static final Var getContextVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getContext");
        private static final Var setMementoVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setMemento");
        private static final Var isIncludeLoggerNameVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeLoggerName");
        private static final Var setThrowableProxyConverterVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setThrowableProxyConverter");
        private static final Var formatTimestampVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-formatTimestamp");
        private static final Var doLayoutVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-doLayout");
        private static final Var toJsonMapVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-toJsonMap");
        private static final Var getDeclaredOriginVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getDeclaredOrigin");
        private static final Var setAppendLineSeparatorVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setAppendLineSeparator");
        private static final Var setIncludeFormattedMessageVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeFormattedMessage");
        private static final Var cloneVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-clone");
        private static final Var addStatusVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addStatus");
        private static final Var setPresentationFooterVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setPresentationFooter");
        private static final Var isIncludeFormattedMessageVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeFormattedMessage");
        private static final Var hashCodeVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-hashCode");
        private static final Var addVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-add");
        private static final Var setIncludeThreadNameVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeThreadName");
        private static final Var addThrowableInfoVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addThrowableInfo");
        private static final Var setTimestampFormatVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setTimestampFormat");
        private static final Var setIncludeMDCVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeMDC");
        private static final Var addErrorVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addError");
        private static final Var addCustomDataToJsonMapVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addCustomDataToJsonMap");
        private static final Var setFileFooterVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setFileFooter");
        private static final Var isIncludeTimestampVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeTimestamp");
        private static final Var setTimestampFormatTimezoneIdVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setTimestampFormatTimezoneId");
        private static final Var equalsVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-equals");
        private static final Var isIncludeMDCVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeMDC");
        private static final Var setIncludeExceptionVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-setIncludeException");
        private static final Var getJsonFormatterVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-getJsonFormatter");
        private static final Var formatVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-format");
        private static final Var addWarnVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addWarn");
        private static final Var isIncludeContextNameVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-isIncludeContextName");
        private static final Var createDateFormatVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-createDateFormat");
        /**
         * Names with parameter-type suffixes serve the overloaded methods. An overload first
         * checks its suffixed Var, for example -addInfo-String-Throwable, and only then the plain
         * -addInfo. One Clojure function can therefore serve every arity, or each arity can have
         * its own function.
         */
        private static final Var addInfoStringThrowableVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addInfo-String-Throwable");
        private static final Var addInfoStringVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addInfo-String");
        private static final Var toJsonMapILoggingEventVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-toJsonMap-ILoggingEvent");
        private static final Var addErrorStringThrowableVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addError-String-Throwable");
        private static final Var addErrorStringVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addError-String");
        private static final Var addWarnStringVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addWarn-String");
        private static final Var addWarnStringThrowableVar = Var.internPrivate("com.evrinix.useful.logback.pii-scrubber", "-addWarn-String-Throwable");
    
    static {
        try {
            // Loads the namespace through this class's class loader, and that load defines the
            // functions behind the Vars above. It runs once, when the class is initialised, which
            // happens before any constructor or static method can run.
            Util.loadWithClass("/com/evrinix/useful/logback/pii_scrubber", PiiScrubber.class);
        } catch (Exception e) {
            // Wraps any load failure so that class initialisation fails. Under JVM rules, later
            // attempts to use the class then throw NoClassDefFoundError rather than running
            // against a partly bound namespace.
            throw new ExceptionInInitializerError(e);
        }
    }
    
    /**
     * This shows the getter pattern used throughout. The function must return a Boolean because
     * the result is cast and unboxed, so nil throws NullPointerException and another type throws
     * ClassCastException. Neither case falls back to the inherited value.
     */
    public boolean isIncludeLoggerName() {
        IFn f = isIncludeLoggerNameVar.isBound() ? (IFn)isIncludeLoggerNameVar.get() : null;
        if (f != null) {
            return (boolean) f.invoke(this);
        } else {
            return super.isIncludeLoggerName();
        }
    }

    /**
     * The primitive timestamp is boxed to a Long before it reaches the function. The function is
     * called as (this, timestamp) and must return a String or nil.
     */
    public String formatTimestamp(long timestamp) {
        IFn f = formatTimestampVar.isBound() ? (IFn)formatTimestampVar.get() : null;
        if (f != null) {
            return (String) f.invoke(this, timestamp);
        } else {
            return super.formatTimestamp(timestamp);
        }
    }

    /**
     * For void methods the function is run only for its effects, and its return value is
     * discarded. Here it receives (this, key, include, timestamp, map), so any entry it wants kept
     * must be written into map itself.
     */
    public void addTimestamp(String key, boolean include, long timestamp, Map map) {
        IFn f = addTimestampVar.isBound() ? (IFn)addTimestampVar.get() : null;
        if (f != null) {
            f.invoke(this, key, include, timestamp, map);
        } else {
            super.addTimestamp(key, include, timestamp, map);
        }
    }

    /**
     * Lookup order is -addError-String-Throwable, then -addError, then the inherited addError.
     * With only -addError bound, addError("boom", t) calls it as (this, "boom", t), and
     * addError("boom") calls the same function as (this, "boom"). A shared function must therefore
     * accept both arities.
     */
    public void addError(String msg, Throwable t) {
        IFn f = addErrorStringThrowableVar.isBound() ? (IFn)addErrorStringThrowableVar.get() : null;
        if (f == null) {
            f = addErrorVar.isBound() ? (IFn)addErrorVar.get() : null;
            if (f == null) {
                super.addError(msg, t);
                return;
            }
        }
        // Runs whichever of the two functions was found. The early return above keeps the
        // inherited path from also running.
        f.invoke(this, msg, t);
    }

    /**
     * Setters and getters resolve their Vars separately. If only the setter is bound, the getter
     * still returns the inherited field, and that field changes only if the bound function updates
     * it.
     */
    public void setIncludeMessage(boolean includeMessage) {
        IFn f = setIncludeMessageVar.isBound() ? (IFn)setIncludeMessageVar.get() : null;
        if (f != null) {
            f.invoke(this, includeMessage);
        } else {
            super.setIncludeMessage(includeMessage);
        }
    }

    /**
     * When -start is bound, the inherited start does not run at all. The only inherited method
     * this class exposes directly is doLayout, through superDoLayout, so isStarted keeps its
     * inherited answer unless -isStarted is bound or the function updates that state itself.
     */
    public void start() {
        IFn f = startVar.isBound() ? (IFn)startVar.get() : null;
        if (f != null) {
            f.invoke(this);
        } else {
            super.start();
        }
    }

    public boolean isIncludeLevel() {
        IFn f = isIncludeLevelVar.isBound() ? (IFn)isIncludeLevelVar.get() : null;
        if (f != null) {
            return (boolean) f.invoke(this);
        } else {
            return super.isIncludeLevel();
        }
    }

    public boolean isAppendLineSeparator() {
        IFn f = isAppendLineSeparatorVar.isBound() ? (IFn)isAppendLineSeparatorVar.get() : null;
        if (f != null) {
            return (boolean) f.invoke(this);
        } else {
            return super.isAppendLineSeparator();
        }
    }

    public boolean isIncludeException() {
        IFn f = isIncludeExceptionVar.isBound() ? (IFn)isIncludeExceptionVar.get() : null;
        if (f != null) {
            return (boolean) f.invoke(this);
        } else {
            return super.isIncludeException();
        }
    }

    /**
     * The function's result is returned as an Object without any cast, so any value, including
     * nil, passes through.
     */
    public Object getDeclaredOrigin() {
        IFn f = getDeclaredOriginVar.isBound() ? (IFn)getDeclaredOriginVar.get() : null;
        if (f != null) {
            return f.invoke(this);
        } else {
            return super.getDeclaredOrigin();
        }
    }

    /**
     * Follows the same order as the other overloads: -addWarn-String, then the plain -addWarn. The
     * two-argument addWarn also falls back to the plain -addWarn, so that function sees both one
     * and two trailing arguments.
     */
    public void addWarn(String msg) {
        IFn f = addWarnStringVar.isBound() ? (IFn)addWarnStringVar.get() : null;
        if (f == null) {
            f = addWarnVar.isBound() ? (IFn)addWarnVar.get() : null;
            if (f == null) {
                super.addWarn(msg);
                return;
            }
        }
        f.invoke(this, msg);
    }

    /**
     * The function receives the Date and the DateFormat exactly as given. A result that is not a
     * String makes the cast throw here.
     */
    public String format(Date date, DateFormat dateFormat) {
        IFn f = formatVar.isBound() ? (IFn)formatVar.get() : null;
        if (f != null) {
            return (String) f.invoke(this, date, dateFormat);
        } else {
            return super.format(date, dateFormat);
        }
    }

    /**
     * The function receives (this, key, include, originalMap, map), with the source map ahead of
     * the target map it should write into. Its return value is ignored.
     */
    public void addMap(String key, boolean include, Map originalMap, Map map) {
        IFn f = addMapVar.isBound() ? (IFn)addMapVar.get() : null;
        if (f != null) {
            f.invoke(this, key, include, originalMap, map);
        } else {
            super.addMap(key, include, originalMap, map);
        }
    }

    public void setTimestampFormat(String format) {
        IFn f = setTimestampFormatVar.isBound() ? (IFn)setTimestampFormatVar.get() : null;
        if (f != null) {
            f.invoke(this, format);
        } else {
            super.setTimestampFormat(format);
        }
    }

    /**
     * The function receives the map being built and the event. Only changes it makes to that map
     * have any effect, because its return value is dropped.
     */
    public void addCustomDataToJsonMap(Map map, ILoggingEvent event) {
        IFn f = addCustomDataToJsonMapVar.isBound() ? (IFn)addCustomDataToJsonMapVar.get() : null;
        if (f != null) {
            f.invoke(this, map, event);
        } else {
            super.addCustomDataToJsonMap(map, event);
        }
    }

    /**
     * Bound independently of -getJsonFormatter, so the two Vars must be bound together or both
     * left unbound if the stored formatter is to be read back consistently.
     */
    public void setJsonFormatter(JsonFormatter jsonFormatter) {
        IFn f = setJsonFormatterVar.isBound() ? (IFn)setJsonFormatterVar.get() : null;
        if (f != null) {
            f.invoke(this, jsonFormatter);
        } else {
            super.setJsonFormatter(jsonFormatter);
        }
    }

    public String getPresentationHeader() {
        IFn f = getPresentationHeaderVar.isBound() ? (IFn)getPresentationHeaderVar.get() : null;
        if (f != null) {
            return (String) f.invoke(this);
        } else {
            return super.getPresentationHeader();
        }
    }

    public void setPresentationHeader(String header) {
        IFn f = setPresentationHeaderVar.isBound() ? (IFn)setPresentationHeaderVar.get() : null;
        if (f != null) {
            f.invoke(this, header);
        } else {
            super.setPresentationHeader(header);
        }
    }

    /**
     * Lookup order is -addInfo-String-Throwable, then -addInfo, then the inherited addInfo(String,
     * Throwable).
     */
    public void addInfo(String msg, Throwable t) {
        IFn f = addInfoStringThrowableVar.isBound() ? (IFn)addInfoStringThrowableVar.get() : null;
        if (f == null) {
            f = addInfoVar.isBound() ? (IFn)addInfoVar.get() : null;
            if (f == null) {
                super.addInfo(msg, t);
                return;
            }
        }
        f.invoke(this, msg, t);
    }

    public void setIncludeContextName(boolean includeContextName) {
        IFn f = setIncludeContextNameVar.isBound() ? (IFn)setIncludeContextNameVar.get() : null;
        if (f != null) {
            f.invoke(this, includeContextName);
        } else {
            super.setIncludeContextName(includeContextName);
        }
    }

    public String getTimestampFormat() {
        IFn f = getTimestampFormatVar.isBound() ? (IFn)getTimestampFormatVar.get() : null;
        if (f != null) {
            return (String) f.invoke(this);
        } else {
            return super.getTimestampFormat();
        }
    }

    public void setThrowableProxyConverter(ThrowableHandlingConverter throwableProxyConverter) {
        IFn f = setThrowableProxyConverterVar.isBound() ? (IFn)setThrowableProxyConverterVar.get() : null;
        if (f != null) {
            f.invoke(this, throwableProxyConverter);
        } else {
            super.setThrowableProxyConverter(throwableProxyConverter);
        }
    }

    public void addWarn(String msg, Throwable t) {
        IFn f = addWarnStringThrowableVar.isBound() ? (IFn)addWarnStringThrowableVar.get() : null;
        if (f == null) {
            f = addWarnVar.isBound() ? (IFn)addWarnVar.get() : null;
            if (f == null) {
                super.addWarn(msg, t);
                return;
            }
        }
        f.invoke(this, msg, t);
    }

    /**
     * Adds a single String field. The function gets (this, key, include, value, map) and decides
     * itself whether, and under what key, anything goes into map.
     */
    public void add(String key, boolean include, String value, Map map) {
        IFn f = addVar.isBound() ? (IFn)addVar.get() : null;
        if (f != null) {
            f.invoke(this, key, include, value, map);
        } else {
            super.add(key, include, value, map);
        }
    }

    public boolean isIncludeFormattedMessage() {
        IFn f = isIncludeFormattedMessageVar.isBound() ? (IFn)isIncludeFormattedMessageVar.get() : null;
        if (f != null) {
            return (boolean) f.invoke(this);
        } else {
            return super.isIncludeFormattedMessage();
        }
    }

    /**
     * Mirrors addInfo(String, Throwable) with one argument fewer: -addInfo-String is checked
     * first, then the shared -addInfo.
     */
    public void addInfo(String msg) {
        IFn f = addInfoStringVar.isBound() ? (IFn)addInfoStringVar.get() : null;
        if (f == null) {
            f = addInfoVar.isBound() ? (IFn)addInfoVar.get() : null;
            if (f == null) {
                super.addInfo(msg);
                return;
            }
        }
        f.invoke(this, msg);
    }

    public void setIncludeThreadName(boolean includeThreadName) {
        IFn f = setIncludeThreadNameVar.isBound() ? (IFn)setIncludeThreadNameVar.get() : null;
        if (f != null) {
            f.invoke(this, includeThreadName);
        } else {
            super.setIncludeThreadName(includeThreadName);
        }
    }

    /**
     * Equality can be redefined by -equals, and its Boolean result is unboxed, so nil throws.
     * -equals and -hashCode are looked up separately, so binding one leaves the other inherited.
     */
    public boolean equals(Object o) {
        IFn f = equalsVar.isBound() ? (IFn)equalsVar.get() : null;
        if (f != null) {
            return (boolean) f.invoke(this, o);
        } else {
            return super.equals(o);
        }
    }

    /**
     * Lookup order is -addError-String, then the shared -addError, then the inherited
     * addError(String).
     */
    public void addError(String msg) {
        IFn f = addErrorStringVar.isBound() ? (IFn)addErrorStringVar.get() : null;
        if (f == null) {
            f = addErrorVar.isBound() ? (IFn)addErrorVar.get() : null;
            if (f == null) {
                super.addError(msg);
                return;
            }
        }
        f.invoke(this, msg);
    }

    public void setIncludeMDC(boolean includeMDC) {
        IFn f = setIncludeMDCVar.isBound() ? (IFn)setIncludeMDCVar.get() : null;
        if (f != null) {
            f.invoke(this, includeMDC);
        } else {
            super.setIncludeMDC(includeMDC);
        }
    }

    public void setTimestampFormatTimezoneId(String timestampFormatTimezoneId) {
        IFn f = setTimestampFormatTimezoneIdVar.isBound() ? (IFn)setTimestampFormatTimezoneIdVar.get() : null;
        if (f != null) {
            f.invoke(this, timestampFormatTimezoneId);
        } else {
            super.setTimestampFormatTimezoneId(timestampFormatTimezoneId);
        }
    }

    public JsonFormatter getJsonFormatter() {
        IFn f = getJsonFormatterVar.isBound() ? (IFn)getJsonFormatterVar.get() : null;
        if (f != null) {
            return (JsonFormatter) f.invoke(this);
        } else {
            return super.getJsonFormatter();
        }
    }

    public void setIncludeTimestamp(boolean includeTimestamp) {
        IFn f = setIncludeTimestampVar.isBound() ? (IFn)setIncludeTimestampVar.get() : null;
        if (f != null) {
            f.invoke(this, includeTimestamp);
        } else {
            super.setIncludeTimestamp(includeTimestamp);
        }
    }

    public boolean isIncludeMDC() {
        IFn f = isIncludeMDCVar.isBound() ? (IFn)isIncludeMDCVar.get() : null;
        if (f != null) {
            return (boolean) f.invoke(this);
        } else {
            return super.isIncludeMDC();
        }
    }

    /**
     * This is the main formatting entry point, and it returns the function's String for the event.
     * When -doLayout is bound, the inherited formatting runs only if the function calls
     * superDoLayout on the instance it receives.
     */
    public String doLayout(ILoggingEvent event) {
        IFn f = doLayoutVar.isBound() ? (IFn)doLayoutVar.get() : null;
        if (f != null) {
            return (String) f.invoke(this, event);
        } else {
            return super.doLayout(event);
        }
    }

    public void setIncludeLevel(boolean includeLevel) {
        IFn f = setIncludeLevelVar.isBound() ? (IFn)setIncludeLevelVar.get() : null;
        if (f != null) {
            f.invoke(this, includeLevel);
        } else {
            super.setIncludeLevel(includeLevel);
        }
    }

    public String getContentType() {
        IFn f = getContentTypeVar.isBound() ? (IFn)getContentTypeVar.get() : null;
        if (f != null) {
            return (String) f.invoke(this);
        } else {
            return super.getContentType();
        }
    }

    /**
     * Any Number the function returns is narrowed with intValue. A Clojure Long of 4294967297
     * therefore becomes 1, and nil throws NullPointerException.
     */
    public int hashCode() {
        IFn f = hashCodeVar.isBound() ? (IFn)hashCodeVar.get() : null;
        if (f != null) {
            return ((Number) f.invoke(this)).intValue();
        } else {
            return super.hashCode();
        }
    }

    /**
     * When bound, the function receives the Context and fully replaces the inherited setter.
     * Whether getContext later sees the value depends on whether -getContext is bound too.
     */
    public void setContext(Context context) {
        IFn f = setContextVar.isBound() ? (IFn)setContextVar.get() : null;
        if (f != null) {
            f.invoke(this, context);
        } else {
            super.setContext(context);
        }
    }

    public boolean isStarted() {
        IFn f = isStartedVar.isBound() ? (IFn)isStartedVar.get() : null;
        if (f != null) {
            return (boolean) f.invoke(this);
        } else {
            return super.isStarted();
        }
    }

    public ThrowableHandlingConverter getThrowableProxyConverter() {
        IFn f = getThrowableProxyConverterVar.isBound() ? (IFn)getThrowableProxyConverterVar.get() : null;
        if (f != null) {
            return (ThrowableHandlingConverter) f.invoke(this);
        } else {
            return super.getThrowableProxyConverter();
        }
    }

    public void addStatus(Status status) {
        IFn f = addStatusVar.isBound() ? (IFn)addStatusVar.get() : null;
        if (f != null) {
            f.invoke(this, status);
        } else {
            super.addStatus(status);
        }
    }

    /**
     * The function is called as (this, timestampFormat) and must return a java.text.DateFormat or
     * nil. Otherwise the cast throws.
     */
    public DateFormat createDateFormat(String timestampFormat) {
        IFn f = createDateFormatVar.isBound() ? (IFn)createDateFormatVar.get() : null;
        if (f != null) {
            return (DateFormat) f.invoke(this, timestampFormat);
        } else {
            return super.createDateFormat(timestampFormat);
        }
    }

    /**
     * A bound -clone returns its value unchecked. On the inherited path,
     * CloneNotSupportedException can reach the caller.
     */
    public Object clone() throws CloneNotSupportedException {
        IFn f = cloneVar.isBound() ? (IFn)cloneVar.get() : null;
        if (f != null) {
            return f.invoke(this);
        } else {
            return super.clone();
        }
    }

    public boolean isIncludeTimestamp() {
        IFn f = isIncludeTimestampVar.isBound() ? (IFn)isIncludeTimestampVar.get() : null;
        if (f != null) {
            return (boolean) f.invoke(this);
        } else {
            return super.isIncludeTimestamp();
        }
    }

    public void setPresentationFooter(String footer) {
        IFn f = setPresentationFooterVar.isBound() ? (IFn)setPresentationFooterVar.get() : null;
        if (f != null) {
            f.invoke(this, footer);
        } else {
            super.setPresentationFooter(footer);
        }
    }

    public String getPresentationFooter() {
        IFn f = getPresentationFooterVar.isBound() ? (IFn)getPresentationFooterVar.get() : null;
        if (f != null) {
            return (String) f.invoke(this);
        } else {
            return super.getPresentationFooter();
        }
    }

    /**
     * Lookup order is -toJsonMap-ILoggingEvent, then -toJsonMap, then the inherited map builder. A
     * Clojure map is accepted by the cast because it implements java.util.Map, and nil passes
     * through.
     */
    public Map toJsonMap(ILoggingEvent loggingEvent) {
        IFn f = toJsonMapILoggingEventVar.isBound() ? (IFn)toJsonMapILoggingEventVar.get() : null;
        if (f == null) {
            f = toJsonMapVar.isBound() ? (IFn)toJsonMapVar.get() : null;
            if (f == null) {
                return super.toJsonMap(loggingEvent);
            }
        }
        return (Map) f.invoke(this, loggingEvent);
    }

    public boolean isIncludeThreadName() {
        IFn f = isIncludeThreadNameVar.isBound() ? (IFn)isIncludeThreadNameVar.get() : null;
        if (f != null) {
            return (boolean) f.invoke(this);
        } else {
            return super.isIncludeThreadName();
        }
    }

    public void setIncludeFormattedMessage(boolean includeFormattedMessage) {
        IFn f = setIncludeFormattedMessageVar.isBound() ? (IFn)setIncludeFormattedMessageVar.get() : null;
        if (f != null) {
            f.invoke(this, includeFormattedMessage);
        } else {
            super.setIncludeFormattedMessage(includeFormattedMessage);
        }
    }

    public boolean isIncludeMessage() {
        IFn f = isIncludeMessageVar.isBound() ? (IFn)isIncludeMessageVar.get() : null;
        if (f != null) {
            return (boolean) f.invoke(this);
        } else {
            return super.isIncludeMessage();
        }
    }

    public void setIncludeException(boolean includeException) {
        IFn f = setIncludeExceptionVar.isBound() ? (IFn)setIncludeExceptionVar.get() : null;
        if (f != null) {
            f.invoke(this, includeException);
        } else {
            super.setIncludeException(includeException);
        }
    }

    /**
     * The function gets the whole event rather than a throwable, so it must extract exception data
     * from the event itself. It writes into map under key when include calls for it.
     */
    public void addThrowableInfo(String key, boolean include, ILoggingEvent event, Map map) {
        IFn f = addThrowableInfoVar.isBound() ? (IFn)addThrowableInfoVar.get() : null;
        if (f != null) {
            f.invoke(this, key, include, event, map);
        } else {
            super.addThrowableInfo(key, include, event, map);
        }
    }

    public void setFileFooter(String footer) {
        IFn f = setFileFooterVar.isBound() ? (IFn)setFileFooterVar.get() : null;
        if (f != null) {
            f.invoke(this, footer);
        } else {
            super.setFileFooter(footer);
        }
    }

    /**
     * The result must be a logback StatusManager or nil, or the cast throws.
     */
    public StatusManager getStatusManager() {
        IFn f = getStatusManagerVar.isBound() ? (IFn)getStatusManagerVar.get() : null;
        if (f != null) {
            return (StatusManager) f.invoke(this);
        } else {
            return super.getStatusManager();
        }
    }

    public String toString() {
        IFn f = toStringVar.isBound() ? (IFn)toStringVar.get() : null;
        if (f != null) {
            return (String) f.invoke(this);
        } else {
            return super.toString();
        }
    }

    public String getFileHeader() {
        IFn f = getFileHeaderVar.isBound() ? (IFn)getFileHeaderVar.get() : null;
        if (f != null) {
            return (String) f.invoke(this);
        } else {
            return super.getFileHeader();
        }
    }

    /**
     * Mirrors start: a bound -stop replaces the inherited stop completely.
     */
    public void stop() {
        IFn f = stopVar.isBound() ? (IFn)stopVar.get() : null;
        if (f != null) {
            f.invoke(this);
        } else {
            super.stop();
        }
    }

    public void setAppendLineSeparator(boolean appendLineSeparator) {
        IFn f = setAppendLineSeparatorVar.isBound() ? (IFn)setAppendLineSeparatorVar.get() : null;
        if (f != null) {
            f.invoke(this, appendLineSeparator);
        } else {
            super.setAppendLineSeparator(appendLineSeparator);
        }
    }

    public String getTimestampFormatTimezoneId() {
        IFn f = getTimestampFormatTimezoneIdVar.isBound() ? (IFn)getTimestampFormatTimezoneIdVar.get() : null;
        if (f != null) {
            return (String) f.invoke(this);
        } else {
            return super.getTimestampFormatTimezoneId();
        }
    }

    public String getFileFooter() {
        IFn f = getFileFooterVar.isBound() ? (IFn)getFileFooterVar.get() : null;
        if (f != null) {
            return (String) f.invoke(this);
        } else {
            return super.getFileFooter();
        }
    }

    public void setIncludeLoggerName(boolean includeLoggerName) {
        IFn f = setIncludeLoggerNameVar.isBound() ? (IFn)setIncludeLoggerNameVar.get() : null;
        if (f != null) {
            f.invoke(this, includeLoggerName);
        } else {
            super.setIncludeLoggerName(includeLoggerName);
        }
    }

    public Context getContext() {
        IFn f = getContextVar.isBound() ? (IFn)getContextVar.get() : null;
        if (f != null) {
            return (Context) f.invoke(this);
        } else {
            return super.getContext();
        }
    }

    public boolean isIncludeContextName() {
        IFn f = isIncludeContextNameVar.isBound() ? (IFn)isIncludeContextNameVar.get() : null;
        if (f != null) {
            return (boolean) f.invoke(this);
        } else {
            return super.isIncludeContextName();
        }
    }
    
    /**
     * Holds the element at index 1 of what -init returned. It is final and assigned only in the
     * constructor, so it is set once per instance. Clojure functions reach it through the instance
     * passed to them as the first argument.
     */
    public final Object state;

    public void setFileHeader(String header) {
        IFn f = setFileHeaderVar.isBound() ? (IFn)setFileHeaderVar.get() : null;
        if (f != null) {
            f.invoke(this, header);
        } else {
            super.setFileHeader(header);
        }
    }

    /**
     * The implicit JsonLayout no-argument constructor runs before -init is looked up. That is why
     * the superclass element of the -init result is not used. -init is called with no arguments,
     * and a vector with fewer than two elements makes RT.nth throw.
     */
    public PiiScrubber() {
        IFn f = initVar.isBound() ? (IFn)initVar.get() : null;
        if (f != null) {
            // -init returns [superclass-args state]; only the state is kept
            this.state = RT.nth(f.invoke(), 1);
        } else {
            // Unlike the delegating methods, construction has no inherited fallback. An unbound
            // -init makes every new PiiScrubber() fail.
            throw new UnsupportedOperationException("com.evrinix.useful.logback.pii-scrubber/-init not defined");
        }
    }

    /**
     * This method has no JsonLayout counterpart to fall back on. The string reaches only
     * -setField, and any caller, including configuration that sets this property, gets
     * UnsupportedOperationException if -setField is unbound.
     */
    public void setField(String field) {
        IFn f = setFieldVar.isBound() ? (IFn)setFieldVar.get() : null;
        if (f != null) {
            f.invoke(this, field);
        } else {
            throw new UnsupportedOperationException("setField (com.evrinix.useful.logback.pii-scrubber/-setField not defined?)");
        }
    }

    /**
     * Follows the same contract as setField: the value goes only to -setMemento, which receives
     * (this, memento), and an unbound Var throws.
     */
    public void setMemento(String memento) {
        IFn f = setMementoVar.isBound() ? (IFn)setMementoVar.get() : null;
        if (f != null) {
            f.invoke(this, memento);
        } else {
            throw new UnsupportedOperationException("setMemento (com.evrinix.useful.logback.pii-scrubber/-setMemento not defined?)");
        }
    }

    /**
     * Calls JsonLayout's doLayout directly, skipping the override above. A bound -doLayout can
     * call this on its instance to get the inherited output without recursing back into itself.
     */
    public String superDoLayout(ILoggingEvent event) {
        return super.doLayout(event);
    }

    /**
     * The arguments are turned into a seq and spread as separate parameters, with no instance
     * passed. For an empty array RT.seq gives nil, so applyTo calls -main with no arguments.
     */
    public static void main(String[] args) {
        IFn f = mainVar.isBound() ? (IFn)mainVar.get() : null;
        if (f != null) {
            f.applyTo(RT.seq(args));
        } else {
            throw new UnsupportedOperationException("com.evrinix.useful.logback.pii-scrubber/-main not defined");
        }
    }
}
