// Stand-in for Google Filament (a native 3D renderer that this build does not serve). Plain: it keeps
// what the app hands it (sizes, buffers, parameters) so the 3D code runs, and renders nothing.
package com.google.android.filament;

/** The renderer's engine: makes and destroys the resources. */
public class Engine {
    private final RenderableManager renderableManager = new RenderableManager();
    private final TransformManager transformManager = new TransformManager();
    private boolean valid = true;

    public static Engine create() {
        return new Engine();
    }

    public RenderableManager getRenderableManager() {
        return renderableManager;
    }

    public TransformManager getTransformManager() {
        return transformManager;
    }

    public boolean isValid() {
        return valid;
    }

    public void destroy() {
        valid = false;
    }

    public void destroyEntity(int entity) {
        renderableManager.destroy(entity);
        transformManager.destroy(entity);
    }

    /**
     * The destroy methods for buffers, materials, textures, streams, skyboxes and lights do
     * nothing here, where Filament frees the native resource.
     */
    public void destroyVertexBuffer(VertexBuffer buffer) {
    }

    public void destroyIndexBuffer(IndexBuffer buffer) {
    }

    public void destroyMaterial(Material material) {
    }

    public void destroyMaterialInstance(MaterialInstance instance) {
    }

    public void destroyTexture(Texture texture) {
    }

    public void destroyStream(Stream stream) {
    }

    public void destroySkybox(Skybox skybox) {
    }

    public void destroyIndirectLight(IndirectLight light) {
    }
}
