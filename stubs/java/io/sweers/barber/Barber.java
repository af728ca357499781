/*
 * Stand-in for the Barber library (io.sweers.barber, not served by Maven Central): finds the
 * generated <TargetClass>$$Barbershop for a view and lets it copy the styled attributes into the
 * view's fields.
 */
package io.sweers.barber;

import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

public final class Barber {

    /** What each generated $$Barbershop class implements. */
    public interface IBarbershop<T> {
        void style(T target, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes);
    }

    private static final IBarbershop<Object> NO_SHOP = new IBarbershop<Object>() {
        @Override
        public void style(Object target, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes) {
        }
    };

    private static final Map<Class<?>, IBarbershop<Object>> SHOPS = new HashMap<>();

    private Barber() {
    }

    public static void style(Object target, AttributeSet set, int[] attrs) {
        style(target, set, attrs, 0, 0);
    }

    public static void style(Object target, AttributeSet set, int[] attrs, int defStyleAttr) {
        style(target, set, attrs, defStyleAttr, 0);
    }

    public static void style(Object target, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes) {
        shopFor(target.getClass()).style(target, set, attrs, defStyleAttr, defStyleRes);
    }

    /** The shop generated for the class, or for its nearest superclass that has one. */
    @SuppressWarnings("unchecked")
    private static synchronized IBarbershop<Object> shopFor(Class<?> cls) {
        IBarbershop<Object> shop = SHOPS.get(cls);
        if (shop != null) {
            return shop;
        }
        String name = cls.getName();
        if (name.startsWith("android.") || name.startsWith("java.")) {
            shop = NO_SHOP;
        } else {
            try {
                Class<?> shopClass = Class.forName(name + "$$Barbershop", true, cls.getClassLoader());
                shop = (IBarbershop<Object>) shopClass.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                shop = shopFor(cls.getSuperclass());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Unable to create barbershop for " + name, e);
            }
        }
        SHOPS.put(cls, shop);
        return shop;
    }
}
