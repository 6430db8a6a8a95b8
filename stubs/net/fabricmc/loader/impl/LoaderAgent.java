// Stand-in for the loader (Fabric Loader), run as a Java agent. Before the game starts it reads
// every fabric.mod.json on the class path, hands their mixin configs to Mixin (client side,
// DEFAULT phase) and passes each class loaded after it through Mixin's transformer. When the game
// asks, it loads each mod's English language file and calls the "main", then the "client"
// entrypoints, once.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.locale.Language;

public final class LoaderAgent {
    /** Classes of the JVM, the agent and its libraries, which no mixin targets. */
    private static final List<String> UNTRANSFORMED = List.of("java/", "javax/", "jdk/", "sun/", "com/sun/",
            "org/spongepowered/", "org/objectweb/", "com/google/", "org/slf4j/", "net/fabricmc/loader/",
            "org/junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/maven/");
    /** Classes that Mixin itself loads while it transforms one pass through unchanged. */
    private static final ThreadLocal<Boolean> TRANSFORMING = ThreadLocal.withInitial(() -> false);
    private static final List<JsonObject> MODS = new ArrayList<>();
    private static boolean agentStarted;
    private static boolean modsStarted;

    private LoaderAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws IOException {
        MixinBootstrap.init();
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject mod = new Gson().fromJson(reader, JsonObject.class);
                MODS.add(mod);
                if (mod.has("mixins")) {
                    mod.getAsJsonArray("mixins").forEach(config -> Mixins.addConfiguration(config.getAsString()));
                }
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        LoaderMixinService.phaseSetter.accept(MixinEnvironment.Phase.DEFAULT);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                return loader == null || className == null || TRANSFORMING.get() || UNTRANSFORMED.stream().anyMatch(className::startsWith)
                        ? null : mix(className.replace('/', '.'), bytes);
            }
        });
        agentStarted = true;
    }

    /** The JVM swallows a transformer's exception and loads the class as it was, so it is printed. */
    private static byte[] mix(String name, byte[] bytes) {
        TRANSFORMING.set(true);
        try {
            byte[] mixed = LoaderMixinService.transformer.transformClassBytes(name, name, bytes);
            return mixed == bytes ? null : mixed;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        } finally {
            TRANSFORMING.set(false);
        }
    }

    /** Called by the game as it starts. */
    public static synchronized void startMods() {
        if (!agentStarted) {
            throw new IllegalStateException("The loader runs as a Java agent: start the game with -javaagent:<the loader's jar>");
        }
        if (modsStarted) {
            return;
        }
        modsStarted = true;
        for (JsonObject mod : MODS) {
            String lang = "assets/" + mod.get("id").getAsString() + "/lang/en_us.json";
            try (InputStream in = ClassLoader.getSystemResourceAsStream(lang)) {
                if (in != null) {
                    Language.load(new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                            new TypeToken<Map<String, String>>() {}.getType()));
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + lang, e);
            }
        }
        for (String entrypoint : entrypoints("main")) {
            ((ModInitializer) create(entrypoint)).onInitialize();
        }
        for (String entrypoint : entrypoints("client")) {
            ((ClientModInitializer) create(entrypoint)).onInitializeClient();
        }
    }

    private static List<String> entrypoints(String kind) {
        List<String> classes = new ArrayList<>();
        for (JsonObject mod : MODS) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints != null && entrypoints.has(kind)) {
                for (JsonElement entrypoint : entrypoints.getAsJsonArray(kind)) {
                    classes.add(entrypoint.getAsString());
                }
            }
        }
        return classes;
    }

    private static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create entrypoint " + className, e);
        }
    }
}
