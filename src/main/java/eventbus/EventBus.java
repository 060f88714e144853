package eventbus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's keyed hooks: a part registers a handler under a key (a later registration replaces
 * it); others invoke the key and get the handler's result.
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();

    public interface Handler {
        Object invoke(Object argument);
    }

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(String key, Handler handler) {
        handlers.put(key, handler);
    }

    /** The result of the key's handler; null when nothing is registered under the key. */
    public Object invoke(String key, Object argument) {
        Handler handler = handlers.get(key);
        return handler == null ? null : handler.invoke(argument);
    }

    /** The key's result as a list: the handler's list, or its single result. */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key, Object argument) {
        Object result = invoke(key, argument);
        if (result instanceof List) return new ArrayList<>((List<T>) result);
        List<T> list = new ArrayList<>();
        if (result != null) list.add((T) result);
        return list;
    }
}
