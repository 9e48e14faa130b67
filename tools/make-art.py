#!/usr/bin/env python3
"""Writes the placeholder art in src/main/assets: one small PNG per drawable name the screens ask
ResourceManager for, each a plain shape in its own colour. Standard library only.

    python3 tools/make-art.py
"""
import math
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "assets")
SS = 3  # samples per pixel side


def rgba(hex_colour, alpha=255):
    v = int(hex_colour.lstrip("#"), 16)
    return (v >> 16 & 255, v >> 8 & 255, v & 255, alpha)


# Shapes: predicates on a point (x, y) in pixels.
def rect(x0, y0, x1, y1, r=0.0):
    def inside(x, y):
        if not (x0 <= x <= x1 and y0 <= y <= y1):
            return False
        cx = min(max(x, x0 + r), x1 - r)
        cy = min(max(y, y0 + r), y1 - r)
        return (x - cx) ** 2 + (y - cy) ** 2 <= r * r
    return inside


def ellipse(cx, cy, rx, ry):
    return lambda x, y: ((x - cx) / rx) ** 2 + ((y - cy) / ry) ** 2 <= 1


def polygon(*pts):
    def inside(x, y):
        hit = False
        for i in range(len(pts)):
            (ax, ay), (bx, by) = pts[i], pts[i - 1]
            if (ay > y) != (by > y) and x < (bx - ax) * (y - ay) / (by - ay) + ax:
                hit = not hit
        return hit
    return inside


def line(ax, ay, bx, by, w):
    def inside(x, y):
        dx, dy = bx - ax, by - ay
        t = max(0.0, min(1.0, ((x - ax) * dx + (y - ay) * dy) / (dx * dx + dy * dy)))
        return math.hypot(x - ax - t * dx, y - ay - t * dy) <= w / 2
    return inside


def minus(a, b):
    return lambda x, y: a(x, y) and not b(x, y)


def union(*shapes):
    return lambda x, y: any(s(x, y) for s in shapes)


# A 5x7 font for the words on the pay buttons, which show no text of their own.
FONT = {
    "A": "01110 10001 10001 11111 10001 10001 10001", "C": "01111 10000 10000 10000 10000 10000 01111",
    "D": "11110 10001 10001 10001 10001 10001 11110", "E": "11111 10000 10000 11110 10000 10000 11111",
    "H": "10001 10001 10001 11111 10001 10001 10001", "I": "11111 00100 00100 00100 00100 00100 11111",
    "L": "10000 10000 10000 10000 10000 10000 11111", "O": "01110 10001 10001 10001 10001 10001 01110",
    "P": "11110 10001 10001 11110 10000 10000 10000", "Q": "01110 10001 10001 10001 10101 10010 01101",
    "R": "11110 10001 10001 11110 10100 10010 10001", "T": "11111 00100 00100 00100 00100 00100 00100",
    "W": "10001 10001 10001 10101 10101 10101 01010", "Y": "10001 10001 01010 00100 00100 00100 00100",
    " ": "00000 00000 00000 00000 00000 00000 00000",
}


def text(word, w, h, cell):
    left = (w - (len(word) * 6 - 1) * cell) / 2
    top = (h - 7 * cell) / 2

    def inside(x, y):
        col, row = int((x - left) // cell), int((y - top) // cell)
        if x < left or y < top or row > 6 or col >= len(word) * 6 or col % 6 == 5:
            return False
        return FONT[word[col // 6]].split()[row][col % 6] == "1"
    return inside


def render(w, h, layers):
    rows = []
    for py in range(h):
        row = bytearray([0])
        for px in range(w):
            acc = [0.0, 0.0, 0.0, 0.0]
            for sy in range(SS):
                for sx in range(SS):
                    x, y = px + (sx + 0.5) / SS, py + (sy + 0.5) / SS
                    col = (0, 0, 0, 0)
                    for shape, c in layers:
                        if shape(x, y):
                            col = c
                    a = col[3] / 255
                    acc[0] += col[0] * a
                    acc[1] += col[1] * a
                    acc[2] += col[2] * a
                    acc[3] += a
            n = SS * SS
            a = acc[3] / n
            if a == 0:
                row += bytes(4)
            else:
                row += bytes([round(acc[0] / acc[3]), round(acc[1] / acc[3]), round(acc[2] / acc[3]), round(a * 255)])
        rows.append(bytes(row))
    return png(w, h, b"".join(rows))


def png(w, h, raw):
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def pay_button(colour, word):
    return 350, 70, [(rect(8, 6, 342, 64, 12), rgba(colour)), (text(word, 350, 70, 5), rgba("#FFFFFF"))]


def icon(shape, colour):
    return 48, 48, [(shape, rgba(colour))]


DARK = rgba("#222222", 200)
ART = {
    # Dialog frame: title logo, bottom band, button (dark so the yellow #EFB31D text reads).
    "xingqiwan.png": (133, 52, [(rect(0, 0, 133, 52, 14), rgba("#EFB31D"))]),
    "bottom_bg.png": (300, 131, [(union(rect(0, 0, 300, 60), rect(0, 0, 300, 131, 16)), rgba("#FFF3D0"))]),
    "button_bg.png": (250, 36, [(rect(0, 0, 250, 36, 18), rgba("#2E3A59"))]),
    "back.png": icon(polygon((30, 6), (30, 42), (10, 24)), "#666666"),
    "close.png": icon(union(line(10, 10, 38, 38, 6), line(38, 10, 10, 38, 6)), "#666666"),
    "cus.png": icon(ellipse(24, 24, 18, 18), "#3B82F6"),
    # Input field icons.
    "username.png": icon(union(ellipse(24, 15, 9, 9), ellipse(24, 42, 16, 14)), "#4A90D9"),
    "password.png": icon(rect(10, 18, 38, 42, 4), "#8E44AD"),
    "phone_icon.png": icon(rect(14, 4, 34, 44, 5), "#27AE60"),
    "smscode.png": icon(rect(4, 10, 44, 38, 8), "#E67E22"),
    "email.png": icon(minus(rect(4, 10, 44, 38, 3), union(line(4, 10, 24, 26, 3), line(24, 26, 44, 10, 3))), "#C0392B"),
    "idcard.png": icon(rect(2, 12, 46, 36, 4), "#16A085"),
    "name.png": icon(polygon((24, 4), (44, 44), (4, 44)), "#2C3E50"),
    "close_eyes.png": icon(rect(6, 22, 42, 26, 2), "#999999"),
    "open_eyes.png": icon(ellipse(24, 24, 20, 12), "#333333"),
    "down_icon.png": icon(polygon((10, 16), (38, 16), (24, 34)), "#999999"),
    "add_back_icon.png": icon(polygon((10, 32), (38, 32), (24, 14)), "#999999"),
    "account_delete_normal.png": icon(union(line(14, 14, 34, 34, 5), line(34, 14, 14, 34, 5)), "#BBBBBB"),
    "account_delete_press.png": icon(union(line(14, 14, 34, 34, 5), line(34, 14, 14, 34, 5)), "#E74C3C"),
    # Agreement box.
    "checked.png": icon(rect(4, 4, 44, 44, 6), "#EFB31D"),
    "unchecked.png": icon(minus(rect(4, 4, 44, 44, 6), rect(10, 10, 38, 38, 2)), "#999999"),
    # Pay channels: the buttons have no text, so the image carries a word.
    "alipay.png": pay_button("#1677FF", "ALIPAY"),
    "wxpay.png": pay_button("#07C160", "WECHAT"),
    "qrcodepay.png": pay_button("#333333", "QR CODE"),
    # Floating menu: the ball, docked halves, the bar behind the white labels, item icons.
    "cat.png": (96, 96, [(ellipse(48, 48, 46, 46), rgba("#F39C12"))]),
    "cat_left.png": (36, 96, [(ellipse(0, 48, 35, 46), rgba("#F39C12"))]),
    "cat_right.png": (36, 96, [(ellipse(36, 48, 35, 46), rgba("#F39C12"))]),
    "hover_bg_center.png": (60, 99, [(rect(0, 0, 60, 99), DARK)]),
    "hover_bg_left_gap.png": (57, 99, [(minus(rect(0, 0, 57, 99), ellipse(0, 49.5, 50, 50)), DARK)]),
    "hover_bg_right_gap.png": (57, 99, [(minus(rect(0, 0, 57, 99), ellipse(57, 49.5, 50, 50)), DARK)]),
    "safe.png": (68, 68, [(polygon((34, 4), (62, 14), (56, 46), (34, 64), (12, 46), (6, 14)), rgba("#27AE60"))]),
    "customer_service.png": (68, 68, [(ellipse(34, 34, 28, 28), rgba("#3B82F6"))]),
    "forum.png": (68, 68, [(rect(6, 12, 62, 56, 10), rgba("#9B59B6"))]),
    "mini_game.png": (68, 68, [(polygon((34, 4), (64, 34), (34, 64), (4, 34)), rgba("#E67E22"))]),
    "already_real_name.png": (68, 68, [(rect(8, 8, 60, 60, 12), rgba("#2ECC71"))]),
    "no_real_name.png": (68, 68, [(rect(8, 8, 60, 60, 12), rgba("#95A5A6"))]),
}


def main():
    os.makedirs(OUT, exist_ok=True)
    for name, (w, h, layers) in sorted(ART.items()):
        with open(os.path.join(OUT, name), "wb") as f:
            f.write(render(w, h, layers))
        print(name, w, "x", h)


if __name__ == "__main__":
    main()
