"""Swaps resource types 0x01 and 0x03 in the resources.arsc of the APK that aapt linked.

aapt always gives the attr type id 0x01, while R.java gives it to the drawables; public.xml has
them linked as 0x03, and this puts them on 0x01: the type ids of the type chunks, and the type
name strings, which stand in type id order. Usage: python3 arsc_types.py app.apk
"""
import struct
import sys
import zipfile

SWAP = {1: 3, 3: 1}


def swapped(arsc):
    a = bytearray(arsc)
    pkg = 12 + struct.unpack_from('<I', a, 16)[0]  # after the table header and global strings
    end = pkg + struct.unpack_from('<I', a, pkg + 4)[0]
    names = pkg + struct.unpack_from('<I', a, pkg + 268)[0]
    offsets = names + struct.unpack_from('<H', a, names + 2)[0]
    first, third = (struct.unpack_from('<I', a, offsets + 4 * i)[0] for i in (0, 2))
    struct.pack_into('<II', a, offsets, third, struct.unpack_from('<I', a, offsets + 4)[0])
    struct.pack_into('<I', a, offsets + 8, first)
    pos = pkg + struct.unpack_from('<H', a, pkg + 2)[0]
    while pos < end:
        kind, _, size = struct.unpack_from('<HHI', a, pos)
        if kind in (0x0201, 0x0202):  # a type, or a type spec: its id is the byte at 8
            a[pos + 8] = SWAP.get(a[pos + 8], a[pos + 8])
        pos += size
    return bytes(a)


def main(apk):
    with zipfile.ZipFile(apk) as z:
        entries = [(i, z.read(i)) for i in z.infolist()]
    with zipfile.ZipFile(apk, 'w') as z:
        for info, data in entries:
            z.writestr(info, swapped(data) if info.filename == 'resources.arsc' else data)


main(sys.argv[1])
