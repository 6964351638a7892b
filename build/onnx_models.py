#!/usr/bin/env python3
"""Writes the small ONNX models that the AI tools load from assets/onnxmodels/ (the app's own models
can't be had). Each is a real network, encoded here straight from ONNX's protobuf layout (onnx.proto3),
with the input/output names, types and shapes that the loading code expects:

- modnet-int8.onnx (ModNetMatting): float [1,3,h,w] in -1..1 -> matte float [1,1,h,w] in 0..1.
- isnet-general-use.onnx (IsNetEngine): float [1,3,1024,1024] in -0.5..0.5 -> float [1,1,1024,1024].
  Both mattes: a 1x1 convolution sums how far each channel is from the pixel's grey level (its
  saturation), then a sigmoid: white, grey and black backgrounds fall away, coloured subjects stay.
- migan_pipeline_v2.onnx (MiganInpainter): "image" uint8 [1,3,h,w] and "mask" uint8 [1,1,h,w]
  (0 = fill, 255 = keep) -> uint8 [1,3,h,w]: kept pixels as they are, holes filled by a normalized
  convolution (the mean of the known pixels around each hole pixel, 15x15).
Usage: onnx_models.py OUT_DIR
"""
import os
import struct
import sys


def varint(n):
    out = bytearray()
    while True:
        b = n & 0x7F
        n >>= 7
        if n:
            out.append(b | 0x80)
        else:
            out.append(b)
            return bytes(out)


def key(field, wire):
    return varint((field << 3) | wire)


def f_int(field, n):
    return key(field, 0) + varint(n & 0xFFFFFFFFFFFFFFFF)


def f_bytes(field, b):
    if isinstance(b, str):
        b = b.encode()
    return key(field, 2) + varint(len(b)) + b


def f_float(field, x):
    return key(field, 5) + struct.pack("<f", x)


FLOAT, UINT8, INT64 = 1, 2, 7
# AttributeProto.AttributeType
A_FLOAT, A_INT, A_INTS = 1, 2, 7


def attr_int(name, v):
    return f_bytes(1, name) + f_int(3, v) + f_int(20, A_INT)


def attr_ints(name, vs):
    return f_bytes(1, name) + b"".join(f_int(8, v) for v in vs) + f_int(20, A_INTS)


def attr_float(name, v):
    return f_bytes(1, name) + f_float(2, v) + f_int(20, A_FLOAT)


def node(op, inputs, outputs, *attrs):
    b = b"".join(f_bytes(1, i) for i in inputs) + b"".join(f_bytes(2, o) for o in outputs)
    b += f_bytes(3, outputs[0] + "_" + op) + f_bytes(4, op)
    return b + b"".join(f_bytes(5, a) for a in attrs)


def tensor(name, dims, values):
    raw = struct.pack("<%df" % len(values), *values)
    return b"".join(f_int(1, d) for d in dims) + f_int(2, FLOAT) + f_bytes(8, name) + f_bytes(9, raw)


def value_info(name, elem, dims):
    shape = b""
    for d in dims:
        shape += f_bytes(1, f_int(1, d) if isinstance(d, int) else f_bytes(2, d))
    tensor_type = f_int(1, elem) + f_bytes(2, shape)
    return f_bytes(1, name) + f_bytes(2, f_bytes(1, tensor_type))


def model(graph_name, nodes, inits, inputs, outputs):
    g = b"".join(f_bytes(1, n) for n in nodes) + f_bytes(2, graph_name)
    g += b"".join(f_bytes(5, t) for t in inits)
    g += b"".join(f_bytes(11, v) for v in inputs) + b"".join(f_bytes(12, v) for v in outputs)
    opset = f_bytes(1, "") + f_int(2, 13)
    return f_int(1, 7) + f_bytes(2, "gif-maker build") + f_bytes(7, g) + f_bytes(8, opset)


def matte_model(name, dims, scale):
    """x: [1,3,h,w] centred colour (scale 1 for -1..1, 2 for -0.5..0.5) -> sigmoid(k * score)."""
    # score = |x - mean(x)| summed over the channels (saturation), minus a threshold
    nodes = [
        node("Mul", ["input", "scale"], ["xs"]),
        node("ReduceMean", ["xs"], ["mean"], attr_ints("axes", [1]), attr_int("keepdims", 1)),
        node("Sub", ["xs", "mean"], ["chroma"]),
        node("Abs", ["chroma"], ["chroma_abs"]),
        node("Conv", ["chroma_abs", "w_sat"], ["sat"]),
        node("Sub", ["sat", "threshold"], ["shifted"]),
        node("Mul", ["shifted", "gain"], ["logit"]),
        node("Sigmoid", ["logit"], ["output"]),
    ]
    inits = [
        tensor("scale", [], [scale]),
        tensor("w_sat", [1, 3, 1, 1], [1.0, 1.0, 1.0]),
        tensor("threshold", [], [0.35]),
        tensor("gain", [], [12.0]),
    ]
    return model(name, nodes, inits, [value_info("input", FLOAT, dims)],
                 [value_info("output", FLOAT, [1, 1] + dims[2:])])


def migan_model():
    k = 15
    ones = [1.0] * (k * k)
    nodes = [
        node("Cast", ["image"], ["img_f"], attr_int("to", FLOAT)),
        node("Cast", ["mask"], ["mask_f"], attr_int("to", FLOAT)),
        node("Div", ["mask_f", "c255"], ["keep"]),
        node("Mul", ["img_f", "keep"], ["known"]),
        node("Conv", ["known", "w_rgb"], ["sum_rgb"], attr_int("group", 3), attr_ints("pads", [k // 2] * 4)),
        node("Conv", ["keep", "w_one"], ["sum_keep"], attr_ints("pads", [k // 2] * 4)),
        node("Add", ["sum_keep", "eps"], ["sum_keep_e"]),
        node("Div", ["sum_rgb", "sum_keep_e"], ["fill"]),
        node("Sub", ["c1", "keep"], ["hole"]),
        node("Mul", ["fill", "hole"], ["fill_hole"]),
        node("Add", ["known", "fill_hole"], ["mixed"]),
        node("Round", ["mixed"], ["rounded"]),
        node("Clip", ["rounded", "c0", "c255"], ["clipped"]),
        node("Cast", ["clipped"], ["output"], attr_int("to", UINT8)),
    ]
    inits = [
        tensor("c0", [], [0.0]), tensor("c1", [], [1.0]), tensor("c255", [], [255.0]),
        tensor("eps", [], [1e-6]),
        tensor("w_rgb", [3, 1, k, k], ones * 3),
        tensor("w_one", [1, 1, k, k], ones),
    ]
    return model("migan", nodes, inits,
                 [value_info("image", UINT8, [1, 3, "h", "w"]), value_info("mask", UINT8, [1, 1, "h", "w"])],
                 [value_info("output", UINT8, [1, 3, "h", "w"])])


def main():
    out = sys.argv[1]
    os.makedirs(out, exist_ok=True)
    files = {
        "modnet-int8.onnx": matte_model("modnet", [1, 3, "h", "w"], 1.0),
        "isnet-general-use.onnx": matte_model("isnet", [1, 3, 1024, 1024], 2.0),
        "migan_pipeline_v2.onnx": migan_model(),
    }
    for name, data in files.items():
        with open(os.path.join(out, name), "wb") as f:
            f.write(data)


if __name__ == "__main__":
    main()
