// Stand-in for the mixin transformer Fabric's loader runs: applies the @Inject handlers of a mixin config by reflection at the injection points the stand-in methods call.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.EnvType;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class MixinApplier {
    private record Handler(String mixin, Constructor<?> constructor, Method method, String at, List<Field> shadows) {
    }

    /** Handlers by "target class#method". */
    private static final Map<String, List<Handler>> HANDLERS = new HashMap<>();

    private MixinApplier() {
    }

    /** Reads a JSON resource from the classpath. */
    public static JsonObject json(String resource) {
        try (InputStream in = MixinApplier.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalStateException("Missing resource " + resource);
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Applies the "mixins" list of a mixin config, and its "client" or "server" list for that side. */
    public static void apply(String config, EnvType env) throws ReflectiveOperationException, IOException {
        JsonObject json = json(config);
        List<String> names = new ArrayList<>();
        for (String list : new String[] {"mixins", env == EnvType.CLIENT ? "client" : "server"}) {
            if (json.has(list)) {
                json.getAsJsonArray(list).forEach(e -> names.add(e.getAsString()));
            }
        }
        for (String name : names) {
            Class<?> mixin = Class.forName(json.get("package").getAsString() + "." + name);
            if (Modifier.isAbstract(mixin.getModifiers())) {
                continue; // a mixin that extends its target cannot be run beside it
            }
            Constructor<?> constructor = mixin.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<Field> shadows = new ArrayList<>();
            for (Field field : mixin.getDeclaredFields()) {
                if (field.isAnnotationPresent(Shadow.class)) {
                    field.setAccessible(true);
                    shadows.add(field);
                }
            }
            for (String target : targets(mixin)) {
                for (Method method : mixin.getDeclaredMethods()) {
                    Inject inject = method.getAnnotation(Inject.class);
                    if (inject == null) {
                        continue;
                    }
                    method.setAccessible(true);
                    for (String targetMethod : inject.method()) {
                        for (At at : inject.at()) {
                            String key = target + "#" + targetMethod.split("\\(")[0];
                            HANDLERS.computeIfAbsent(key, k -> new ArrayList<>()).add(new Handler(mixin.getName(), constructor, method, at.value(), shadows));
                        }
                    }
                }
            }
        }
    }

    /** The @Mixin targets (the annotation is kept in the class file only, so it is read with ASM). */
    private static List<String> targets(Class<?> mixin) throws IOException {
        List<String> targets = new ArrayList<>();
        try (InputStream in = mixin.getClassLoader().getResourceAsStream(mixin.getName().replace('.', '/') + ".class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    return !descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String name) {
                            return !name.equals("value") ? null : new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String n, Object value) {
                                    targets.add(((Type) value).getClassName());
                                }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE);
        }
        return targets;
    }

    /** The mixin classes applied to each "class#method", for a host to show. */
    public static Map<String, List<String>> applied() {
        Map<String, List<String>> applied = new HashMap<>();
        HANDLERS.forEach((key, handlers) -> applied.put(key, handlers.stream().map(Handler::mixin).toList()));
        return applied;
    }

    /**
     * Called by a stand-in method at an injection point ("HEAD", "TAIL"): runs the handlers on a
     * fresh mixin instance holding the target's @Shadow fields, until one cancels.
     */
    public static void callback(Object self, Class<?> owner, String method, String at, CallbackInfo ci, Object... args) {
        for (Handler handler : HANDLERS.getOrDefault(owner.getName() + "#" + method, List.of())) {
            if (!handler.at().equals(at)) {
                continue;
            }
            try {
                Object mixin = handler.constructor().newInstance();
                for (Field shadow : handler.shadows()) {
                    shadow.set(mixin, field(self.getClass(), shadow.getName()).get(self));
                }
                Object[] full = Arrays.copyOf(args, args.length + 1);
                full[args.length] = ci;
                handler.method().invoke(mixin, full);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (ci.isCancelled()) {
                return;
            }
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Host (Bootstrap). */
    public static void clear() {
        HANDLERS.clear();
    }
}
