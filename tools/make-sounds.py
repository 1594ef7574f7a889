#!/usr/bin/env python3
"""Writes the placeholder sounds of src/main/res/raw: one short plain sine tone per R.raw name
(0.2 s, 8 kHz mono 16-bit WAV), each name with its own pitch. Not part of the build; run once:
    python3 tools/make-sounds.py
"""
import math, os, struct, wave

NAMES = [
    # digits and units spoken by JPushRoundCheck when an amount arrives
    'zero', 'one', 'two', 'three', 'four', 'five', 'six', 'seven', 'eight', 'nine',
    'point', 'unit_shi', 'unit_bai', 'unit_qian', 'unit_wan', 'unit_yi', 'yuan',
    # lead-in phrases
    'ali_arrival_account', 'wx_arrival_account', 'vip_pay', 'quick_payment',
]
RATE = 8000
SECONDS = 0.2
OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'res', 'raw')


def tone(path, freq):
    n = int(RATE * SECONDS)
    frames = bytearray()
    for i in range(n):
        # short fade in/out so the tone does not click
        env = min(1.0, i / 200.0, (n - i) / 200.0)
        frames += struct.pack('<h', int(12000 * env * math.sin(2 * math.pi * freq * i / RATE)))
    with wave.open(path, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(RATE)
        w.writeframes(bytes(frames))


def main():
    os.makedirs(OUT, exist_ok=True)
    for k, name in enumerate(NAMES):
        # semitone steps upwards from 262 Hz (C4): every name gets a distinct pitch
        tone(os.path.join(OUT, name + '.wav'), 262.0 * 2 ** (k / 12.0))


if __name__ == '__main__':
    main()
