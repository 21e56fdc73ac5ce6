#!/usr/bin/env python3
"""Stand-in for a GPS receiver (a device; none here): writes NMEA sentences, one fix a second.

Usage: gps_feeder.py TRACK FIFO          writes into the named pipe FIFO (made if missing)
       gps_feeder.py TRACK --pty LINK    writes into a pseudo-terminal and links LINK to it
TRACK: one fix a line, "latitude,longitude,satellites_in_view,satellites_in_fix"; the track loops.
"""
import os, sys, time, tty


def sentence(body):
    checksum = 0
    for c in body:
        checksum ^= ord(c)
    return "$%s*%02X\r\n" % (body, checksum)


def degrees_minutes(value, width):
    value = abs(value)
    degrees = int(value)
    return "%0*d%07.4f" % (width, degrees, (value - degrees) * 60)


def nmea(lat, lon, in_view, fixed):
    clock = time.strftime("%H%M%S.00", time.gmtime())
    ids = ["%02d" % (i + 1) for i in range(in_view)]
    fix_ids = (ids[:fixed] + [""] * 12)[:12]
    return (sentence("GPGLL,%s,%s,%s,%s,%s,A,A" % (degrees_minutes(lat, 2), "S" if lat < 0 else "N",
                                                  degrees_minutes(lon, 3), "W" if lon < 0 else "E", clock))
            + sentence("GPGSV,1,1,%02d,%s" % (in_view, ",".join(ids[:4])))
            + sentence("GPGSA,A,3,%s,1.8,1.0,1.5" % ",".join(fix_ids)))


def fixes(track):
    while True:
        with open(track) as f:
            rows = [line.strip() for line in f if line.strip() and not line.startswith("#")]
        for row in rows:
            lat, lon, in_view, fixed = row.split(",")
            yield nmea(float(lat), float(lon), int(in_view), int(fixed))


def pty_link(link):
    """A raw pseudo-terminal linked at LINK (its other end stays open); returns the master side."""
    master, slave = os.openpty()
    tty.setraw(slave)
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(os.ttyname(slave), link)
    print("%s -> %s" % (link, os.ttyname(slave)), flush=True)
    return master


def feed_pty(track, link):
    master = pty_link(link)
    for text in fixes(track):
        os.write(master, text.encode())
        time.sleep(1)


def feed_fifo(track, path):
    if not os.path.exists(path):
        os.mkfifo(path)
    print("GPS on %s" % path, flush=True)
    source = fixes(track)
    while True:
        try:
            with open(path, "w") as pipe:
                for text in source:
                    pipe.write(text)
                    pipe.flush()
                    time.sleep(1)
        except BrokenPipeError:
            time.sleep(1)


if __name__ == "__main__":
    if len(sys.argv) == 4 and sys.argv[2] == "--pty":
        feed_pty(sys.argv[1], sys.argv[3])
    elif len(sys.argv) == 3:
        feed_fifo(sys.argv[1], sys.argv[2])
    else:
        sys.exit(__doc__)
