// Stand-in for the mixin transformer Fabric's loader runs: applies the @Inject handlers of a mixin config by reflection at the injection points the stand-in methods call;
// an abstract mixin is woven into a subclass of its target, which create() makes in place of the target.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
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
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class MixinApplier {
    private record Handler(String mixin, Constructor<?> constructor, Method method, String at, List<Field> shadows) {
    }

    /** Handlers by "target class#method". */
    private static final Map<String, List<Handler>> HANDLERS = new HashMap<>();
    /** The woven subclass that create() makes for each target; the classes themselves are defined once per JVM. */
    private static final Map<Class<?>, Class<?>> WOVEN = new HashMap<>();
    private static final Map<String, Class<?>> DEFINED = new HashMap<>();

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
            // A mixin that extends its target is merged into it: its handlers run on the target object itself.
            boolean merged = Modifier.isAbstract(mixin.getModifiers());
            Constructor<?> constructor = merged ? null : mixin.getDeclaredConstructor();
            if (!merged) {
                constructor.setAccessible(true);
            }
            List<Field> shadows = new ArrayList<>();
            for (Field field : mixin.getDeclaredFields()) {
                if (field.isAnnotationPresent(Shadow.class)) {
                    field.setAccessible(true);
                    shadows.add(field);
                }
            }
            for (String target : targets(mixin)) {
                Class<?> holder = merged ? weave(mixin, Class.forName(target)) : mixin;
                for (Method method : holder.getDeclaredMethods()) {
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

    private static ClassReader reader(Class<?> type) throws IOException {
        try (InputStream in = type.getClassLoader().getResourceAsStream(type.getName().replace('.', '/') + ".class")) {
            return new ClassReader(in);
        }
    }

    /**
     * Defines, from the mixin's bytes, a subclass of the target that holds the mixin's fields and
     * methods: renamed, not abstract, its super class the target, with the target's constructors.
     */
    private static Class<?> weave(Class<?> mixin, Class<?> target) throws IOException, IllegalAccessException {
        String owner = Type.getInternalName(target);
        String name = owner + "$" + mixin.getSimpleName();
        Class<?> woven = DEFINED.get(name);
        if (woven == null) {
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            reader(mixin).accept(new ClassVisitor(Opcodes.ASM9, new ClassRemapper(writer, new SimpleRemapper(Type.getInternalName(mixin), name))) {
                @Override
                public void visit(int version, int access, String n, String signature, String superName, String[] interfaces) {
                    super.visit(version, access & ~Opcodes.ACC_ABSTRACT, n, null, owner, interfaces);
                }

                @Override
                public MethodVisitor visitMethod(int access, String n, String descriptor, String signature, String[] exceptions) {
                    return n.equals("<init>") ? null : super.visitMethod(access, n, descriptor, signature, exceptions);
                }

                @Override
                public void visitEnd() {
                    for (Constructor<?> c : target.getDeclaredConstructors()) {
                        String descriptor = Type.getConstructorDescriptor(c);
                        MethodVisitor init = super.visitMethod(Opcodes.ACC_PUBLIC, "<init>", descriptor, null, null);
                        init.visitCode();
                        init.visitVarInsn(Opcodes.ALOAD, 0);
                        int slot = 1;
                        for (Type arg : Type.getArgumentTypes(descriptor)) {
                            init.visitVarInsn(arg.getOpcode(Opcodes.ILOAD), slot);
                            slot += arg.getSize();
                        }
                        init.visitMethodInsn(Opcodes.INVOKESPECIAL, owner, "<init>", descriptor, false);
                        init.visitInsn(Opcodes.RETURN);
                        init.visitMaxs(0, 0);
                        init.visitEnd();
                    }
                    super.visitEnd();
                }
            }, 0);
            woven = MethodHandles.privateLookupIn(target, MethodHandles.lookup()).defineClass(writer.toByteArray());
            DEFINED.put(name, woven);
        }
        WOVEN.put(target, woven);
        return woven;
    }

    /** Host: a new target object as the game's own {@code new} gives it, with any mixin woven into it. */
    public static <T> T create(Class<T> target) {
        try {
            return target.cast(WOVEN.getOrDefault(target, target).getConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The @Mixin targets (the annotation is kept in the class file only, so it is read with ASM). */
    private static List<String> targets(Class<?> mixin) throws IOException {
        List<String> targets = new ArrayList<>();
        reader(mixin).accept(new ClassVisitor(Opcodes.ASM9) {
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
     * fresh mixin instance holding the target's @Shadow fields, or, for a woven mixin, on the target
     * itself when create() made it, until one cancels.
     */
    public static void callback(Object self, Class<?> owner, String method, String at, CallbackInfo ci, Object... args) {
        for (Handler handler : HANDLERS.getOrDefault(owner.getName() + "#" + method, List.of())) {
            if (!handler.at().equals(at)) {
                continue;
            }
            if (handler.constructor() == null && !handler.method().getDeclaringClass().isInstance(self)) {
                continue;
            }
            try {
                Object mixin = handler.constructor() == null ? self : handler.constructor().newInstance();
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
        WOVEN.clear();
    }
}
