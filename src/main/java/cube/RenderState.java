/*
 * Pools 4x4 and 2D matrices so drawing code can borrow one for a call instead of allocating it. It
 * also keeps, for each thread, a stack of frames holding the current canvas and model matrices. A
 * borrowed matrix always comes out as identity, and giving it back lets a later call reuse it, up
 * to 32 per pool. The static matrixStack gives each thread its own RenderState and its own frame
 * stack through ThreadLocals, so push and pop on one thread never touch another thread's frames.
 * Each push should be matched by a pop, since nothing else removes frames.
 */
package cube;

import android.graphics.Matrix;

import com.badlogic.gdx.math.Matrix4;

import java.util.ArrayDeque;

/**
 * Scratch state of the drawing thread: pooled matrices (2D and 4x4) to use during one draw
 * call and give back, and, through {@link #matrixStack}, the current canvas/model matrices.
 * Each layer also hands its own state to the 3D models it builds.
 */
public class RenderState {
    /** The matrices of the drawing threads (each thread has its own). */
    public static final MatrixStack matrixStack = new MatrixStack();

    /**
     * Free matrices ready for reuse, newest first; each pool holds at most 32.
     */
    private final ArrayDeque<Matrix4> matrix4Pool = new ArrayDeque<>();
    private final ArrayDeque<Matrix> matrixPool = new ArrayDeque<>();

    /** A pooled identity 4x4 matrix; give it back with {@link #release(Matrix4)}. */
    public synchronized Matrix4 getMatrix() {
        Matrix4 m = matrix4Pool.poll();
        // A reused matrix is reset with idt() because its last borrower may have changed it; a new
        // Matrix4 already starts as identity.
        return m == null ? new Matrix4() : m.idt();
    }

    public synchronized void release(Matrix4 matrix) {
        // A null is ignored, and once 32 are pooled further matrices are simply not kept.
        if (matrix != null && matrix4Pool.size() < 32) {
            matrix4Pool.push(matrix);
        }
    }

    /**
     * Same as getMatrix.
     */
    public Matrix4 obtain() {
        return getMatrix();
    }

    public void recycle(Matrix4 matrix) {
        release(matrix);
    }

    /** A pooled identity 2D matrix; give it back with {@link #releaseMatrix(Matrix)}. */
    public synchronized Matrix acquireMatrix() {
        Matrix m = matrixPool.poll();
        if (m == null) {
            return new Matrix();
        }
        // Clears whatever the last borrower left, so every borrowed matrix starts as identity.
        m.reset();
        return m;
    }

    public synchronized void releaseMatrix(Matrix matrix) {
        if (matrix != null && matrixPool.size() < 32) {
            matrixPool.push(matrix);
        }
    }

    /** The canvas matrix and the 4x4 model matrix in use at one level of drawing. */
    public static class Frame {
        private final Matrix matrix = new Matrix();
        private final Matrix4 matrix4 = new Matrix4();

        public Matrix getMatrix() {
            return matrix;
        }

        public Matrix4 getMatrix4() {
            return matrix4;
        }

        public void setMatrix(Matrix m) {
            // set copies values, so the frame keeps its own instance; copying a matrix onto itself
            // is skipped.
            if (m != matrix) {
                matrix.set(m);
            }
        }

        public void setMatrix4(Matrix4 m) {
            if (m != matrix4) {
                matrix4.set(m);
            }
        }
    }

    /** Per drawing thread: its {@link RenderState} and a stack of {@link Frame}s. */
    public static class MatrixStack {
        /**
         * withInitial creates a thread's RenderState and frame stack lazily, on that thread's
         * first call.
         */
        private final ThreadLocal<RenderState> states = ThreadLocal.withInitial(RenderState::new);
        private final ThreadLocal<ArrayDeque<Frame>> frames = ThreadLocal.withInitial(ArrayDeque::new);

        /** The scratch state of this thread. */
        public RenderState peek() {
            return states.get();
        }

        public RenderState current() {
            return peek();
        }

        /** The frame on top of this thread's stack (a fresh identity one when the stack is empty). */
        public Frame top() {
            ArrayDeque<Frame> stack = frames.get();
            // A root frame is pushed lazily and stays, so top never returns null.
            if (stack.isEmpty()) {
                stack.push(new Frame());
            }
            return stack.peek();
        }

        /** Pushes a frame that starts as a copy of the current top. */
        public Frame push() {
            // Calling top first makes sure the root exists; the child then starts as a copy, so
            // changing it leaves the parent as it was.
            Frame parent = top();
            Frame f = new Frame();
            f.setMatrix(parent.getMatrix());
            f.setMatrix4(parent.getMatrix4());
            frames.get().push(f);
            return f;
        }

        public void pop() {
            ArrayDeque<Frame> stack = frames.get();
            // Pop on an empty stack does nothing; popping the root is allowed, and the next top
            // creates a fresh identity one.
            if (!stack.isEmpty()) {
                stack.pop();
            }
        }
    }
}
