package com.syvetor.boardview.request;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The steps a board request goes through before it is sent. Each step works on the text and
 * number fields that the request class itself declares, and calling it again changes nothing.
 */
public abstract class BaseRequest {

    private String requestTime;

    /** Unset text becomes "" and unset numbers 0. */
    public void prepare() {
        for (Field field : fields()) {
            if (read(field) == null) {
                write(field, field.getType() == String.class ? "" : (Object) 0);
            }
        }
    }

    /** Numbers must not be negative. */
    public void validate() {
        for (Field field : fields()) {
            Object value = read(field);
            if (value instanceof Integer && (Integer) value < 0) {
                throw new IllegalArgumentException(field.getName() + " must not be negative: " + value);
            }
        }
    }

    /** Text is trimmed and each run of white space becomes one space. */
    public void normalize() {
        replaceInText("\\s+", " ");
        replaceInText("^ | $", "");
    }

    /** Markup tags and control characters are dropped from text. */
    public void sanitize() {
        replaceInText("<[^>]*>|\\p{Cntrl}", "");
    }

    /** Stamps the time the request was completed, once. */
    public void finish() {
        if (requestTime == null) {
            requestTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        }
    }

    private void replaceInText(String regex, String replacement) {
        for (Field field : fields()) {
            if (read(field) instanceof String) {
                write(field, ((String) read(field)).replaceAll(regex, replacement));
            }
        }
    }

    private List<Field> fields() {
        List<Field> fields = new ArrayList<>();
        for (Field field : getClass().getDeclaredFields()) {
            if (field.getType() == String.class || field.getType() == Integer.class) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private Object read(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(Field field, Object value) {
        try {
            field.set(this, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
