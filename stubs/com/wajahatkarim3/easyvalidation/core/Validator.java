// Stand-in for EasyValidation's Validator: checks a text against rules in the order they were added.
// check() stops at the first failing rule, passes its message to the error callbacks and returns
// false; when every rule passes it returns true.
package com.wajahatkarim3.easyvalidation.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Validator {
    private static final class Rule {
        final String message;
        final Predicate<String> passes;

        Rule(String message, Predicate<String> passes) {
            this.message = message;
            this.passes = passes;
        }
    }

    private final String text;
    private final List<Rule> rules = new ArrayList<>();
    private final List<Function1<? super String, Unit>> errorCallbacks = new ArrayList<>();

    public Validator(String text) {
        this.text = text;
    }

    private Validator addRule(String message, Predicate<String> passes) {
        rules.add(new Rule(message, passes));
        return this;
    }

    public Validator nonEmpty() {
        return addRule("Can't be empty", t -> !t.trim().isEmpty());
    }

    public Validator noNumbers() {
        return addRule("Should not contain numbers", t -> !t.matches("(?s).*\\d.*"));
    }

    public Validator validNumber() {
        return addRule("Should be a valid number", t -> t.matches("[-+]?\\d+(\\.\\d+)?"));
    }

    public Validator minLength(int length) {
        return addRule("Length should be at least " + length, t -> t.length() >= length);
    }

    public Validator maxLength(int length) {
        return addRule("Length should be at most " + length, t -> t.length() <= length);
    }

    public Validator addErrorCallback(Function1<? super String, Unit> callback) {
        // Each callback added here is kept, and check() runs all of them on a failure.
        // EasyValidation keeps a single error callback, so a later call there replaces the earlier
        // one.
        errorCallbacks.add(callback);
        return this;
    }

    public boolean check() {
        for (Rule rule : rules) {
            if (!rule.passes.test(text)) {
                for (Function1<? super String, Unit> callback : errorCallbacks) {
                    callback.invoke(rule.message);
                }
                return false;
            }
        }
        return true;
    }
}
