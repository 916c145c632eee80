/*
 * Stand-in for the real devices: the AVTransport of the stand-in media renderer (StandInDevices).
 * It plays nothing aloud: the position advances with real time while PLAYING, and the transport
 * goes to STOPPED at the track's duration (res@duration of CurrentURIMetaData, else the WAV header
 * fetched from the URI).
 */
package standin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Source;

import org.jupnp.model.types.ErrorCode;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.support.avtransport.AVTransportErrorCode;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PlayMode;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.SeekMode;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.model.TransportStatus;

public class StandInAVTransport extends AbstractAVTransportService {
    private static final Pattern DURATION = Pattern.compile("duration=[\"']([^\"']+)[\"']");

    private String uri = "";
    private String metaData = "";
    private TransportState state = TransportState.NO_MEDIA_PRESENT;
    private long durationMs;
    private long positionMs;
    private long playStartedAt;

    /** jupnp-support's parser would validate LastChange against a schema that its jar lacks. */
    public StandInAVTransport() {
        super(new LastChange(new AVTransportLastChangeParser() {
            @Override
            protected Source[] getSchemaSources() {
                return null;
            }
        }));
    }

    public synchronized TransportState getState() {
        update();
        return state;
    }

    public synchronized long getPositionMs() {
        update();
        return positionMs;
    }

    public synchronized String getURI() {
        return uri;
    }

    /** Advances the position while playing; at the track's end the transport stops there. */
    private void update() {
        if (state != TransportState.PLAYING)
            return;
        long now = System.currentTimeMillis();
        positionMs += now - playStartedAt;
        playStartedAt = now;
        if (durationMs > 0 && positionMs >= durationMs) {
            positionMs = durationMs;
            state = TransportState.STOPPED;
        }
    }

    @Override
    public void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String currentURI, String currentURIMetaData)
            throws AVTransportException {
        long duration = -1;
        if (currentURIMetaData != null) {
            Matcher m = DURATION.matcher(currentURIMetaData);
            if (m.find())
                duration = StandInDevices.parseTime(m.group(1));
        }
        if (duration <= 0)
            duration = StandInDevices.wavDurationMs(currentURI);
        synchronized (this) {
            uri = currentURI;
            metaData = currentURIMetaData == null ? "" : currentURIMetaData;
            durationMs = duration;
            positionMs = 0;
            state = TransportState.STOPPED;
        }
    }

    /**
     * The speed argument is ignored and playback always runs at normal speed, as the fixed speed
     * "1" in getTransportInfo says; the instance ID is ignored by every action of this class.
     */
    @Override
    public synchronized void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException {
        update();
        if (state == TransportState.NO_MEDIA_PRESENT)
            throw new AVTransportException(AVTransportErrorCode.NO_CONTENTS);
        if (state == TransportState.STOPPED && durationMs > 0 && positionMs >= durationMs)
            positionMs = 0;
        state = TransportState.PLAYING;
        playStartedAt = System.currentTimeMillis();
    }

    @Override
    public synchronized void pause(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        update();
        if (state != TransportState.PLAYING)
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        state = TransportState.PAUSED_PLAYBACK;
    }

    @Override
    public synchronized void stop(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        update();
        if (state == TransportState.NO_MEDIA_PRESENT)
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        state = TransportState.STOPPED;
        positionMs = 0;
    }

    /**
     * Only REL_TIME targets are accepted, although the AVTransport service also defines units such
     * as ABS_TIME and TRACK_NR.
     */
    @Override
    public synchronized void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) throws AVTransportException {
        if (!SeekMode.REL_TIME.toString().equals(unit))
            throw new AVTransportException(AVTransportErrorCode.SEEKMODE_NOT_SUPPORTED);
        long ms = StandInDevices.parseTime(target);
        if (ms < 0 || (durationMs > 0 && ms > durationMs))
            throw new AVTransportException(AVTransportErrorCode.ILLEGAL_SEEK_TARGET);
        update();
        if (state == TransportState.NO_MEDIA_PRESENT)
            throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        positionMs = ms;
        playStartedAt = System.currentTimeMillis();
        update();
    }

    @Override
    public synchronized TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        update();
        // The status is always OK, since nothing is really played that could fail.
        return new TransportInfo(state, TransportStatus.OK, "1");
    }

    @Override
    public synchronized PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        update();
        String position = StandInDevices.formatTime(positionMs);
        // Both counters are fixed at Integer.MAX_VALUE, the value AVTransport gives counters a
        // device does not support, and the absolute time repeats the relative one.
        return new PositionInfo(uri.isEmpty() ? 0 : 1, StandInDevices.formatTime(durationMs), metaData, uri,
                position, position, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    @Override
    public synchronized MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return new MediaInfo(uri, metaData, new UnsignedIntegerFourBytes(uri.isEmpty() ? 0 : 1),
                StandInDevices.formatTime(durationMs), StorageMedium.NETWORK);
    }

    /**
     * Fixed answers: network media only, and NORMAL as the only play mode, which setPlayMode below
     * also enforces.
     */
    @Override
    public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return new DeviceCapabilities(new StorageMedium[] { StorageMedium.NETWORK });
    }

    @Override
    public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        return new TransportSettings(PlayMode.NORMAL);
    }

    @Override
    protected synchronized TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) throws Exception {
        update();
        switch (state) {
            case PLAYING:
                return new TransportAction[] { TransportAction.Stop, TransportAction.Pause, TransportAction.Seek };
            case PAUSED_PLAYBACK:
                return new TransportAction[] { TransportAction.Play, TransportAction.Stop, TransportAction.Seek };
            case STOPPED:
                return new TransportAction[] { TransportAction.Play, TransportAction.Seek };
            default:
                return new TransportAction[0];
        }
    }

    @Override
    public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
        return new UnsignedIntegerFourBytes[] { getDefaultInstanceID() };
    }

    // One track at a time, no recording, normal play mode only.

    @Override
    public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String nextURI, String nextURIMetaData)
            throws AVTransportException {
        throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
    }

    @Override
    public void next(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
    }

    @Override
    public void previous(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        throw new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
    }

    @Override
    public void record(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
        throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
    }

    @Override
    public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) throws AVTransportException {
        if (!PlayMode.NORMAL.toString().equals(newPlayMode))
            throw new AVTransportException(AVTransportErrorCode.PLAYMODE_NOT_SUPPORTED);
    }

    @Override
    public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode)
            throws AVTransportException {
        throw new AVTransportException(ErrorCode.OPTIONAL_ACTION);
    }
}
