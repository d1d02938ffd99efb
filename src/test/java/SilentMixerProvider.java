import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Test-only Java Sound support for machines without a sound device: one mixer whose
 * SourceDataLines take their data at the format's rate and discard it. With it, the software
 * synthesizer behind MicroEmulator's MIDI player can open a line, so MIDI player 0 (the menu
 * track) really starts and stops. It hands out two lines only, the two synthesizers of that
 * player: ten players' synthesizers would make each of the game's System.gc() calls ten times
 * slower. Registered in src/test/resources/META-INF/services.
 */
public class SilentMixerProvider extends MixerProvider {
    private static int lines;

    private static final Mixer.Info INFO = new Mixer.Info("Silent", "test", "discards its data", "1") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) proxy(Mixer.class, (name, a) -> {
            switch (name) {
                case "getMixerInfo": return INFO;
                case "isLineSupported": return ((Line.Info) a[0]).getLineClass().isAssignableFrom(SourceDataLine.class);
                case "getMaxLines": return AudioSystem.NOT_SPECIFIED;
                case "getLine":
                    if (lines++ >= 2) throw new LineUnavailableException("only track 0 plays");
                    return line();
                default: return null;
            }
        });
    }

    /** A line that is open and running as told, and sleeps as long as its data would play. */
    private static SourceDataLine line() {
        Object[] format = {new AudioFormat(44100, 16, 2, true, false)};
        boolean[] open = {false, false};
        int[] size = {8192};
        return (SourceDataLine) proxy(SourceDataLine.class, (name, a) -> {
            AudioFormat f = (AudioFormat) format[0];
            switch (name) {
                case "open":
                    if (a != null && a.length > 0) format[0] = a[0];
                    if (a != null && a.length > 1) size[0] = (Integer) a[1];
                    open[0] = true;
                    return null;
                case "close": open[0] = open[1] = false; return null;
                case "start": open[1] = true; return null;
                case "stop": open[1] = false; return null;
                case "isOpen": return open[0];
                case "isActive": case "isRunning": return open[1];
                case "getFormat": return f;
                case "getBufferSize": case "available": return size[0];
                case "getLineInfo": return new DataLine.Info(SourceDataLine.class, f);
                case "write":
                    Thread.sleep((long) ((Integer) a[2] / f.getFrameSize() * 1000 / f.getFrameRate()));
                    return a[2];
                default: return null;
            }
        });
    }

    interface Handler {
        Object call(String name, Object[] args) throws Exception;
    }

    /** Answers equals/hashCode/toString itself, and gives 0, false or an empty array where the handler has no answer. */
    private static Object proxy(Class<?> type, Handler h) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            switch (m.getName()) {
                case "equals": return p == a[0];
                case "hashCode": return System.identityHashCode(p);
                case "toString": return "silent " + type.getSimpleName();
            }
            Object r = h.call(m.getName(), a);
            Class<?> t = m.getReturnType();
            if (r != null || t == void.class) return r;
            if (t.isArray()) return Array.newInstance(t.getComponentType(), 0);
            if (t == boolean.class) return false;
            if (t == long.class) return 0L;
            if (t == float.class) return 0f;
            return t.isPrimitive() ? (Object) 0 : null;
        });
    }
}
