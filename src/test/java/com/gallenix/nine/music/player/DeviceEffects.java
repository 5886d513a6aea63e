/*
 * Robolectric shadows that give the audio effects device-like answers in tests. Each shadow
 * overrides getDefaultParameter: it reads the parameter code from the first native-order int of
 * the request and returns a native-order buffer for the codes it knows. The equalizer's level
 * range is −1500..1500 mB, and its band count comes from the static bands field.
 * native_setParameter also writes a preset's band levels when that preset is chosen, so reading
 * the bands afterwards returns those levels.
 */
package com.gallenix.nine.music.player;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * The host's part: the audio effects answer as a device's do where Robolectric's shadows have no
 * default: bass boost and virtualizer support a strength, the equalizer has five bands (or as many
 * as a test sets), a level range, band frequencies and two presets, and choosing a preset sets its
 * band levels.
 */
public class DeviceEffects {
	static final String[] PRESETS = { "Normal", "Rock" };
	/**
	 * Rows follow the order of PRESETS: five band levels in millibels for each preset.
	 */
	static final short[][] PRESET_LEVELS = { { 0, 0, 0, 0, 0 }, { 500, 300, -100, 300, 500 } };
	static final int[] BAND_STARTS = { 30000, 120000, 460000, 1800000, 7000000, 9000000, 11000000,
			13000000, 15000000, 17000000 }; // mHz
	/**
	 * Static and mutable, so a test can change the band count before the service builds its
	 * equalizer.
	 */
	static short bands = 5;

	private static ByteBuffer buffer(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
	}

	/**
	 * Bass boost and virtualizer share the same two answers: support as an int 1 and a starting
	 * strength as a short 0; any other code gets no value here.
	 */
	static Optional<ByteBuffer> strengthDefaults(ByteBuffer param) {
		ByteBuffer value;
		switch (param.order(ByteOrder.nativeOrder()).getInt(0)) {
		case 0: // PARAM_STRENGTH_SUPPORTED
			value = buffer(4).putInt(0, 1);
			break;
		case 1: // PARAM_STRENGTH
			value = buffer(2).putShort(0, (short) 0);
			break;
		default:
			return Optional.empty();
		}
		return Optional.of(value);
	}

	@Implements(BassBoost.class)
	public static class DeviceBassBoost extends ShadowAudioEffect {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
			return strengthDefaults(param);
		}
	}

	@Implements(Virtualizer.class)
	public static class DeviceVirtualizer extends ShadowAudioEffect {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
			return strengthDefaults(param);
		}
	}

	@Implements(Equalizer.class)
	public static class DeviceEqualizer extends ShadowEqualizer {
		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
			ByteBuffer p = param.order(ByteOrder.nativeOrder());
			switch (p.getInt(0)) {
			case 0: // PARAM_NUM_BANDS
				// The band count is read when the request is made, so a test's change to bands
				// takes effect for effects created afterwards.
				return Optional.of(buffer(2).putShort(0, bands));
			case 1: // PARAM_LEVEL_RANGE
				return Optional.of(buffer(4).putShort(0, (short) -1500).putShort(2, (short) 1500));
			case 2: // PARAM_BAND_LEVEL
				return Optional.of(buffer(2).putShort(0, (short) 0));
			case 4: // PARAM_BAND_FREQ_RANGE
				// The band index follows the code in the request. The range runs from the band's
				// start to four times it, for example 30000..120000 mHz for band 0.
				int band = p.getInt(4);
				return Optional.of(buffer(8).putInt(0, BAND_STARTS[band]).putInt(4, BAND_STARTS[band] * 4));
			case 7: // PARAM_GET_NUM_OF_PRESETS
				return Optional.of(buffer(2).putShort(0, (short) PRESETS.length));
			case 8: // PARAM_GET_PRESET_NAME
				byte[] name = PRESETS[p.getInt(4)].getBytes(StandardCharsets.ISO_8859_1);
				// A preset name is returned as ISO-8859-1 bytes plus one trailing zero byte, as a
				// C string.
				return Optional.of(ByteBuffer.wrap(Arrays.copyOf(name, name.length + 1)));
			default:
				return super.getDefaultParameter(param);
			}
		}

		@Override
		protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
			int status = super.native_setParameter(psize, param, vsize, value);
			// When the current preset is set, each band's level is also stored through code 2 with
			// an 8-byte request (code, then band). For example, choosing preset 1 stores −100 for
			// band 2. Only as many bands as a preset row holds, five, are written.
			if (ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == 6) { // PARAM_CURRENT_PRESET
				short preset = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder()).getShort(0);
				for (int band = 0; band < PRESET_LEVELS[preset].length; band++) {
					super.native_setParameter(8, buffer(8).putInt(0, 2).putInt(4, band).array(), 2,
							buffer(2).putShort(0, PRESET_LEVELS[preset][band]).array());
				}
			}
			return status;
		}
	}
}
