/*
 * Stand-in for the real devices: the RenderingControl of the stand-in media renderer
 * (StandInDevices): volume (0..100) and mute on the Master channel, and the equalizer presets
 * (ListPresets, SelectPreset; the actions are declared by the jupnp-support base class).
 */
package standin;

import java.util.Arrays;

import javax.xml.transform.Source;

import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.Channel;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.RenderingControlErrorCode;
import org.jupnp.support.renderingcontrol.RenderingControlException;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;

public class StandInRenderingControl extends AbstractAudioRenderingControl {
    public static final String PRESETS = "FactoryDefaults,Rock,Jazz,Classic";
    static final int DEFAULT_VOLUME = 50;

    private int volume = DEFAULT_VOLUME;
    private boolean mute;
    private String preset = "FactoryDefaults";

    /** jupnp-support's parser would validate LastChange against a schema that its jar lacks. */
    public StandInRenderingControl() {
        super(new LastChange(new RenderingControlLastChangeParser() {
            @Override
            protected Source[] getSchemaSources() {
                return null;
            }
        }));
    }

    public synchronized int getVolume() {
        return volume;
    }

    public synchronized boolean getMute() {
        return mute;
    }

    public synchronized String getPreset() {
        return preset;
    }

    @Override
    public synchronized boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) throws RenderingControlException {
        return mute;
    }

    @Override
    public synchronized void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute)
            throws RenderingControlException {
        mute = desiredMute;
    }

    @Override
    public synchronized UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName)
            throws RenderingControlException {
        return new UnsignedIntegerTwoBytes(volume);
    }

    @Override
    public synchronized void setVolume(UnsignedIntegerFourBytes instanceId, String channelName, UnsignedIntegerTwoBytes desiredVolume)
            throws RenderingControlException {
        // Only one Master state is kept: instanceId and channelName are ignored by every volume
        // and mute action, and a volume above 100 is stored as 100 instead of failing the action.
        volume = (int) Math.min(100, desiredVolume.getValue());
    }

    @Override
    public String listPresets(UnsignedIntegerFourBytes instanceId) throws RenderingControlException {
        return PRESETS;
    }

    /** FactoryDefaults also restores the default volume and mute, as the UPnP preset means. */
    @Override
    public synchronized void selectPreset(UnsignedIntegerFourBytes instanceId, String presetName) throws RenderingControlException {
        if (!Arrays.asList(PRESETS.split(",")).contains(presetName))
            throw new RenderingControlException(RenderingControlErrorCode.INVALID_PRESET_NAME, presetName);
        preset = presetName;
        if (presetName.equals("FactoryDefaults")) {
            volume = DEFAULT_VOLUME;
            mute = false;
        }
    }

    @Override
    public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
        return new UnsignedIntegerFourBytes[] { getDefaultInstanceID() };
    }

    @Override
    protected Channel[] getCurrentChannels() {
        return new Channel[] { Channel.Master };
    }
}
