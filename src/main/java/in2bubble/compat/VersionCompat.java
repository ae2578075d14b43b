/*
 * Answers two questions for callers: whether an item stack counts as unbreakable, and whether a
 * player may configure. Each question goes first to an optional override loaded once by reflection
 * and falls back to generic logic when that override is absent or returns null. The unbreakable
 * check probes component methods by several candidate names, first with an exact signature and
 * then with any compatible single-argument overload. It then scans the stack's component map, and
 * finally reads a legacy boolean from a copied custom-data tag. Reflective lookup and invocation
 * failures are caught and turn into false or null; the only static state is the final override.
 */
package in2bubble.compat;

import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * 跨版本兼容层：所有跨版本反射与「有/无某方法」分歧集中于此。
 *
 * <p>可选扩展：类 {@code in2bubble.compat.VersionCompatOverride} 存在时优先使用其结果。</p>
 */
public final class VersionCompat {
    /**
     * Resolved once at class initialization; it stays null when the override class is absent or is
     * not a VersionOverride.
     */
    private static final VersionOverride OVERRIDE = loadOverride();

    private VersionCompat() {
    }

    /**
     * A non-null override answer wins; otherwise the result is true if field_49630 is present,
     * else it comes from the legacy flag.
     */
    public static boolean isUnbreakableTool(class_1799 stack) {
        if (OVERRIDE != null) {
            Boolean override = OVERRIDE.isUnbreakableTool(stack);
            if (override != null) {
                return override;
            }
        }
        if (hasComponent(stack, class_9334.field_49630)) {
            return true;
        }
        // 回退：读取自定义数据中的旧式 Unbreakable 标记。
        Object customData = getComponent(stack, class_9334.field_49628);
        Object customTag = copyCustomDataTag(customData);
        // With no custom-data component, or when copyTag cannot be called, customTag is null and
        // the result is false without reading any key.
        return customTag != null && readLegacyBoolean(customTag, "Unbreakable");
    }

    /**
     * With no override, or when the override returns null, configuration is denied, because the
     * generic branch has no permission logic of its own.
     */
    public static boolean canPlayerConfigure(MinecraftServer server, class_3222 player) {
        if (OVERRIDE != null) {
            Boolean override = OVERRIDE.canPlayerConfigure(server, player);
            if (override != null) {
                return override;
            }
        }
        return false;
    }

    /**
     * The class needs a public no-argument constructor; a missing class or a failed construction
     * yields null.
     */
    private static VersionOverride loadOverride() {
        try {
            Class<?> cls = Class.forName("in2bubble.compat.VersionCompatOverride");
            Object instance = cls.getConstructor().newInstance();
            return instance instanceof VersionOverride override ? override : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static boolean hasComponent(class_1799 stack, Object componentType) {
        // The first candidate name that resolves decides this answer, even if it is false; a false
        // or null answer still falls through to the component-map scan.
        Object result = invokeComponentMethod(stack, componentType, boolean.class, "has", "method_57826", "method_57832", "hasNonDefault");
        if (result instanceof Boolean b && b) {
            return true;
        }
        return componentMapHas(stack, componentType);
    }

    private static Object getComponent(class_1799 stack, Object componentType) {
        return invokePreferredComponentMethod(stack, componentType, Object.class, "get", "method_57824", "method_58694");
    }

    private static Object invokeComponentMethod(class_1799 stack, Object componentType, Class<?> returnType, String... names) {
        Object preferred = invokePreferredComponentMethod(stack, componentType, returnType, names);
        if (preferred == null && returnType == boolean.class) {
            return null;
        }
        return preferred;
    }

    private static Object invokePreferredComponentMethod(class_1799 stack, Object componentType, Class<?> returnType, String... names) {
        Class<?> callType = componentType.getClass();
        for (String method : names) {
            try {
                // getMethod matches the parameter type exactly against the runtime class of
                // componentType, so a method declared with a supertype parameter fails here and is
                // retried below.
                Method target = stack.getClass().getMethod(method, callType);
                Object result = target.invoke(stack, componentType);
                // An exact match that returns null ends the whole search instead of trying later
                // names; a result of the wrong type falls through to the compatible search.
                if (returnType.isPrimitive() || result == null || returnType.isInstance(result)) {
                    return result;
                }
            } catch (ReflectiveOperationException ignored) {
                // 精确签名不存在或调用失败，下面按兼容参数类型再找一次。
            }
            Object result = invokeCompatibleComponentMethod(stack, componentType, returnType, method);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private static Object invokeCompatibleComponentMethod(Object target, Object componentType, Class<?> returnType, String method) {
        Class<?> callType = componentType.getClass();
        // getMethods includes inherited public methods in no guaranteed order, so the first
        // overload that passes every filter and gives an acceptable result is used.
        for (Method candidate : target.getClass().getMethods()) {
            if (!candidate.getName().equals(method) || candidate.getParameterCount() != 1) {
                continue;
            }
            if (!candidate.getParameterTypes()[0].isAssignableFrom(callType)) {
                continue;
            }
            // For an object request, primitive-returning overloads are skipped; for a primitive
            // request, the return type must match exactly, so boolean.class accepts boolean
            // has(...) but not Boolean has(...).
            if (!returnType.isPrimitive() && candidate.getReturnType().isPrimitive()) {
                continue;
            }
            if (returnType.isPrimitive() && candidate.getReturnType() != returnType) {
                continue;
            }
            try {
                Object result = candidate.invoke(target, componentType);
                if (returnType.isPrimitive() || result == null || returnType.isInstance(result)) {
                    return result;
                }
            } catch (ReflectiveOperationException ignored) {
                // 继续尝试同名的下一个候选方法。
            }
        }
        return null;
    }

    private static boolean componentMapHas(class_1799 stack, Object componentType) {
        try {
            // This fails with a caught exception, giving false, when the stack has no public
            // getComponents or the map has no keySet.
            Object components = stack.getClass().getMethod("getComponents").invoke(stack);
            Object result = invokeCompatibleComponentMethod(components, componentType, boolean.class, "has");
            if (result instanceof Boolean b && b) {
                return true;
            }
            Object keys = components.getClass().getMethod("keySet").invoke(components);
            // If keySet does not return an Iterable, the key scan is skipped and the answer is
            // false.
            if (keys instanceof Iterable<?> iterable) {
                for (Object key : iterable) {
                    if (key == componentType || key.equals(componentType)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static Object copyCustomDataTag(Object customData) {
        if (customData == null) {
            return null;
        }
        try {
            return customData.getClass().getMethod("copyTag").invoke(customData);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    // getBoolean 在不同版本返回 boolean 或 Optional<Boolean>，两者都处理。
    private static boolean readLegacyBoolean(Object tag, String key) {
        try {
            // For example, getBoolean("Unbreakable") returning Optional.of(true) gives true;
            // Optional.empty(), a non-Boolean payload or any other return type gives false.
            Object value = tag.getClass().getMethod("getBoolean", String.class).invoke(tag, key);
            if (value instanceof Boolean b) {
                return b;
            }
            if (!(value instanceof Optional<?> optional)) {
                return false;
            }
            return optional.filter(Boolean.class::isInstance).map(Boolean.class::cast).orElse(false);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
