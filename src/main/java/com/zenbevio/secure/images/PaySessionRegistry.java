package com.zenbevio.secure.images;

import com.zenbevio.secure.model.PaymentSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The payment session of each calling process, by its pid (written on the service's binder
 * thread, read by the pages).
 */
public final class PaySessionRegistry {
    private static final Map<Integer, PaymentSession> sessions = new ConcurrentHashMap<>();

    private PaySessionRegistry() {
    }

    public static PaymentSession get(int pid) {
        return sessions.get(pid);
    }

    public static void put(int pid, PaymentSession session) {
        sessions.put(pid, session);
    }

    public static void remove(int pid) {
        sessions.remove(pid);
    }

    public static void clearAll() {
        sessions.clear();
    }
}
