/*
 * Stand-in for a sound device, which these machines lack: offers one Synthesizer, "Silent
 * Synthesizer", that opens without an audio line, takes every MIDI message and drops it. Chosen with
 * the system property javax.sound.midi.Synthesizer=#Silent Synthesizer, so Java's own sequencer can
 * play the game's MIDI files through it.
 */
package mididevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Patch;
import javax.sound.midi.Receiver;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;
import javax.sound.midi.VoiceStatus;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Serves one synthesizer instance whose only state is an open flag and the list of receivers it
 * has handed out, guarded by the synthesizer's own lock. getDevice accepts only the INFO object
 * itself, compared by identity, and throws for any other. Each receiver stays listed until it is
 * closed or the synthesizer closes. The synthesizer reports no channels, instruments, soundbank or
 * transmitter.
 */
public class SilentSynthesizerProvider extends MidiDeviceProvider {

    static final MidiDevice.Info INFO = new MidiDevice.Info("Silent Synthesizer", "atomiccrusher",
            "A synthesizer that drops every message", "1.0") {
    };

    private final SilentSynthesizer synthesizer = new SilentSynthesizer();

    public MidiDevice.Info[] getDeviceInfo() {
        return new MidiDevice.Info[] {INFO};
    }

    public MidiDevice getDevice(MidiDevice.Info info) {
        if (info != INFO) {
            throw new IllegalArgumentException("Not a device of this provider: " + info);
        }
        return synthesizer;
    }

    static class SilentSynthesizer implements Synthesizer {

        private final List<Receiver> receivers = new ArrayList<Receiver>();
        private boolean open;

        public MidiDevice.Info getDeviceInfo() {
            return INFO;
        }

        public synchronized void open() {
            open = true;
        }

        public synchronized void close() {
            open = false;
            receivers.clear();
        }

        public synchronized boolean isOpen() {
            return open;
        }

        public long getMicrosecondPosition() {
            return -1;
        }

        public int getMaxReceivers() {
            return -1;
        }

        public int getMaxTransmitters() {
            return 0;
        }

        public synchronized Receiver getReceiver() {
            Receiver receiver = new Receiver() {
                public void send(MidiMessage message, long timeStamp) {
                }

                public void close() {
                    synchronized (SilentSynthesizer.this) {
                        receivers.remove(this);
                    }
                }
            };
            receivers.add(receiver);
            return receiver;
        }

        public synchronized List<Receiver> getReceivers() {
            return new ArrayList<Receiver>(receivers);
        }

        public Transmitter getTransmitter() throws MidiUnavailableException {
            throw new MidiUnavailableException("The silent synthesizer has no transmitter");
        }

        public List<Transmitter> getTransmitters() {
            return Collections.emptyList();
        }

        public int getMaxPolyphony() {
            return 0;
        }

        public long getLatency() {
            return 0;
        }

        public MidiChannel[] getChannels() {
            return new MidiChannel[0];
        }

        public VoiceStatus[] getVoiceStatus() {
            return new VoiceStatus[0];
        }

        public boolean isSoundbankSupported(Soundbank soundbank) {
            return false;
        }

        public boolean loadInstrument(Instrument instrument) {
            return false;
        }

        public void unloadInstrument(Instrument instrument) {
        }

        public boolean remapInstrument(Instrument from, Instrument to) {
            return false;
        }

        public Soundbank getDefaultSoundbank() {
            return null;
        }

        public Instrument[] getAvailableInstruments() {
            return new Instrument[0];
        }

        public Instrument[] getLoadedInstruments() {
            return new Instrument[0];
        }

        public boolean loadAllInstruments(Soundbank soundbank) {
            return false;
        }

        public void unloadAllInstruments(Soundbank soundbank) {
        }

        public boolean loadInstruments(Soundbank soundbank, Patch[] patchList) {
            return false;
        }

        public void unloadInstruments(Soundbank soundbank, Patch[] patchList) {
        }
    }
}
