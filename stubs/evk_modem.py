#!/usr/bin/env python3
"""Stand-in for the NRC5292 EVK modem console (a device on a serial port; none here), on a pseudo-terminal.

Usage: evk_modem.py LINK INPUT
LINK is linked to the pseudo-terminal that the STA server opens as DUT_SERIAL_PORT.
INPUT holds "key=value" lines, read again at each command: success (packets acknowledged in a packet test),
duration (seconds a packet test lasts), rssi and snr (what "show mac simple_rx" reports).
A command line ends in CR and is answered ending with the "_evk>" prompt; a lone "%" runs a packet test.
"""
import os, sys, time

from gps_feeder import pty_link


def settings(path):
    values = {}
    with open(path) as f:
        for line in f:
            if "=" in line:
                key, value = line.split("=", 1)
                values[key.strip()] = value.strip()
    return values


def answer(command, values):
    if command == "show mac simple_rx":
        header = "vif rssi rcpi nf mcs bw gi stbc ldpc count fail snr"
        data = "0 %s 0 -100 0 1 0 0 0 0 0 %s" % (values["rssi"], values["snr"])
        return header + "\r\n" + data + "\r\n_evk>"
    return "_evk>"


def main(link, input_path):
    master = pty_link(link)
    line = ""
    while True:
        c = os.read(master, 1).decode(errors="replace")
        if c == "%" and not line:
            values = settings(input_path)
            os.write(master, b"packet test started\r\n")
            time.sleep(float(values["duration"]))
            os.write(master, ("Done\r\nsuccess = %s\r\n" % values["success"]).encode())
        elif c == "\r":
            os.write(master, answer(line.strip(), settings(input_path)).encode())
            line = ""
        elif c != "\n":
            line += c


if __name__ == "__main__":
    if len(sys.argv) != 3:
        sys.exit(__doc__)
    main(sys.argv[1], sys.argv[2])
