/*
 * Holds one shared face pipeline. create loads a TensorFlow Lite face detector and a face
 * embedding model from assets, sizes their buffers, builds the detector's anchor grid, and
 * attaches the LibSVM classifier and the stored labels. recognizeFaces and trainFaces both run a
 * bitmap through the detector and then run the embedder on the found rectangles. Training collects
 * the 512-float embeddings of a list of images and hands them to the classifier under one label.
 * Recognition wraps each detection in a Recognition mapped into frame coordinates. Both methods
 * lock on the instance, so the two never use the detector and embedder at the same time.
 */
package app.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import app.detect.FaceEmbedder;
import app.detect.ObjectDetector;
import app.log.AppDirs;

import com.valvitro.snoopdetector.TrainActivity;
import com.valvitro.snoopdetector.ml.LibSVM;

import org.tensorflow.lite.Interpreter;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class FaceRecognizer
{
  /**
   * Singleton set by create and cleared by close; while it is non-null, create returns it
   * unchanged.
   */
  public static FaceRecognizer instance;

  /**
   * A label's position in this list is the numeric label passed to trainFaces.
   */
  public List<String> labels = new ArrayList<>(); // faces that have been trained for recognition

  public ObjectDetector faceDetector;
  public FaceEmbedder faceEmbedder;

  /**
   * Shared with LibSVM.instance, whose data and model paths create points into the app directory.
   */
  public LibSVM svm;

  /**
   * Later calls ignore their arguments and return the existing instance. A model that fails to
   * load surfaces as a RuntimeException.
   */
  public static FaceRecognizer create(AssetManager assetManager, Context context)
  {
    if(instance != null)
    {
      return instance;
    }

    instance = new FaceRecognizer();

    ObjectDetector detector = new ObjectDetector();

    try
    {
      // The asset is memory-mapped read-only from its start offset for its declared length; the
      // mapping outlives the closed descriptor. Any failure is rethrown as a RuntimeException.
      AssetFileDescriptor assetFileDescriptor = assetManager.openFd("face_detection_front.tflite");
      FileDescriptor fileDescriptor = assetFileDescriptor.getFileDescriptor();
      FileChannel fileChannel = new FileInputStream(fileDescriptor).getChannel();
      long startOffset = assetFileDescriptor.getStartOffset();
      long declaredLength = assetFileDescriptor.getDeclaredLength();
      MappedByteBuffer model = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
      assetFileDescriptor.close();
      detector.interpreter = new Interpreter(model);
    }
    catch(Exception e)
    {
      throw new RuntimeException(e);
    }

    // 16384 = 128 × 128 pixels, matching the 128×128×3 float input below.
    detector.intValues = new int[16384];
    detector.imgData = new float[1][128][128][3];
    detector.inputArray = new Object[]{detector.imgData};
    // The 3584 bytes hold 896 floats, and the box buffer's 57344 bytes hold 16 floats for each of
    // those 896 entries. Direct, native-order buffers let the interpreter write into them.
    detector.outputScores = ByteBuffer.allocateDirect(3584).order(ByteOrder.nativeOrder()).asFloatBuffer();
    detector.outputBoxes = ByteBuffer.allocateDirect(57344).order(ByteOrder.nativeOrder()).asFloatBuffer();

    // Keys are output tensor indices: tensor 0 fills the boxes and tensor 1 the scores, so this
    // order must match the model's outputs.
    detector.outputMap = new HashMap<>();
    detector.outputMap.put(0, detector.outputBoxes);
    detector.outputMap.put(1, detector.outputScores);

    // generate the detector's anchors, one feature map per distinct stride
    ArrayList<ObjectDetector.Anchor> anchors = new ArrayList<>();
    int lastSameStride;

    // Each pass covers one run of consecutive equal strides. layerId then jumps to the first
    // stride that differs, so each run is handled once.
    for(int layerId = 0; layerId < ObjectDetector.strides.length; layerId = lastSameStride)
    {
      ArrayList<Float> anchorHeights = new ArrayList<>();
      ArrayList<Float> anchorWidths = new ArrayList<>();
      ArrayList<Float> aspectRatios = new ArrayList<>();
      ArrayList<Float> scales = new ArrayList<>();

      lastSameStride = layerId;

      while(lastSameStride < ObjectDetector.strides.length
        && ObjectDetector.strides[lastSameStride] == ObjectDetector.strides[layerId])
      {
        // Scales rise linearly from 0.1484375 at the first layer to 0.75 (0.1484375 + 0.6015625)
        // at the last.
        float scale = lastSameStride * 0.6015625f / (ObjectDetector.strides.length - 1.0f) + 0.1484375f;

        aspectRatios.add(1.0f);
        scales.add(scale);

        // The extra anchor uses the geometric mean of this scale and the next one. For the last
        // layer the next scale is 1.0, so a scale of 0.75 gives √0.75 ≈ 0.866. Each layer in the
        // run thus adds two scales of aspect 1.
        float scaleNext = lastSameStride == ObjectDetector.strides.length - 1
          ? 1.0f
          : 0.1484375f + (lastSameStride + 1) * 0.6015625f / (ObjectDetector.strides.length - 1.0f);

        scales.add((float)Math.sqrt(scale * scaleNext));
        aspectRatios.add(1.0f);

        lastSameStride++;
      }

      // With an aspect ratio of 1 the square root is 1, so height and width both equal the scale.
      for(int i = 0; i < aspectRatios.size(); i++)
      {
        float ratioSqrt = (float)Math.sqrt(aspectRatios.get(i));
        anchorHeights.add(scales.get(i) / ratioSqrt);
        anchorWidths.add(scales.get(i) * ratioSqrt);
      }

      // A stride of 8, for example, gives 128 / 8 = 16, a 16×16 grid; ceil covers strides that do
      // not divide 128.
      double featureMapSize = 128.0f / ObjectDetector.strides[layerId];
      int featureMapHeight = (int)Math.ceil(featureMapSize);
      int featureMapWidth = (int)Math.ceil(featureMapSize);

      for(int y = 0; y < featureMapHeight; y++)
      {
        for(int x = 0; x < featureMapWidth; x++)
        {
          // Each cell gets one anchor per collected scale, centred on the cell in normalised 0–1
          // coordinates; for example, cell x = 0 of 16 has xCenter 0.5 / 16 = 0.03125.
          for(int anchorId = 0; anchorId < anchorHeights.size(); anchorId++)
          {
            ObjectDetector.Anchor anchor = new ObjectDetector.Anchor();
            anchor.xCenter = (x + 0.5f) * 1.0f / featureMapWidth;
            anchor.yCenter = (y + 0.5f) * 1.0f / featureMapHeight;
            anchor.width = 1.0f;
            anchor.height = 1.0f;
            anchors.add(anchor);
          }
        }
      }
    }

    detector.anchors = anchors;
    instance.faceDetector = detector;

    FaceEmbedder embedder = new FaceEmbedder();

    try
    {
      AssetFileDescriptor assetFileDescriptor = assetManager.openFd("facenet.tflite");
      FileDescriptor fileDescriptor = assetFileDescriptor.getFileDescriptor();
      FileChannel fileChannel = new FileInputStream(fileDescriptor).getChannel();
      long startOffset = assetFileDescriptor.getStartOffset();
      long declaredLength = assetFileDescriptor.getDeclaredLength();
      MappedByteBuffer model = fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
      assetFileDescriptor.close();
      embedder.interpreter = new Interpreter(model);
    }
    catch(Exception e)
    {
      throw new RuntimeException(e);
    }

    // 160 × 160 = 25600 pixels; 76800 = 25600 × 3 channels, and the 307200-byte buffer holds those
    // 76800 floats.
    embedder.intValues = new int[25600];
    embedder.floatValues = new float[76800];
    embedder.imgData = ByteBuffer.allocateDirect(307200).order(ByteOrder.nativeOrder()).asFloatBuffer();
    // The 2048 bytes hold 512 floats, the embedding length that recognizeFaces and trainFaces
    // read.
    embedder.embeddings = ByteBuffer.allocateDirect(2048).order(ByteOrder.nativeOrder()).asFloatBuffer();
    embedder.scaledBitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
    instance.faceEmbedder = embedder;

    // Reuses a LibSVM created elsewhere, then resets its paths to this app's directory.
    if(LibSVM.instance == null)
    {
      LibSVM.instance = new LibSVM();
    }

    LibSVM.instance.dataPath = AppDirs.getAppDir(context) + File.separator + "data";
    LibSVM.instance.modelPath = AppDirs.getAppDir(context) + File.separator + "model";

    instance.svm = LibSVM.instance;

    try
    {
      // A missing label file is only logged, and labels keeps its prior value, empty on a fresh
      // instance.
      instance.labels = AppDirs.readLabels("label", context);
    }
    catch(FileNotFoundException e)
    {
      e.printStackTrace();
    }

    return instance;
  }

  /**
   * Valid only after create. Clearing instance makes the next create load fresh interpreters.
   */
  public void close()
  {
    faceDetector.interpreter.close();
    faceEmbedder.interpreter.close();
    instance = null;
  }

  /**
   * Returns one Recognition per detected face, or an empty list when none is found.
   */
  public List<Recognition> recognizeFaces(final Bitmap bitmap, Matrix cropToFrame)
  {
    synchronized(this)
    {
      List<RectF> detections = faceDetector.detect(bitmap);
      LinkedList<Recognition> results = new LinkedList<>();

      for(int i = 0; i < detections.size(); i++)
      {
        RectF rect = detections.get(i);

        Rect r = new Rect();
        // The embedder takes integer pixel bounds, so the float box is rounded first.
        rect.round(r);

        FloatBuffer embedding = faceEmbedder.embed(bitmap, r);

        // The options "-b 1" and the model path are joined into one space-separated string and
        // passed with the 512-float embedding.
        svm.predict(TextUtils.join(" ", Arrays.asList(new String[]{"-b 1", svm.modelPath})), embedding, 512);

        // mapRect rewrites rect in place, so it must come after the embedding, which needs crop
        // coordinates. The result then carries frame coordinates.
        cropToFrame.mapRect(rect);

        // only one person is trained, so the first label is used (none before the first training)
        Recognition result = new Recognition(
          "0",
          labels.isEmpty() ? null : labels.get(0),
          0.0f,
          rect
        );

        results.add(result);
      }

      return results;
    }
  }

  /**
   * The descriptor is opened read-only and closed as soon as the bitmap is decoded. A file that
   * does not decode throws an IOException.
   */
  public final Bitmap loadBitmap(ContentResolver resolver, Uri filename) throws IOException
  {
    ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(filename, "r");
    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);

    parcelFileDescriptor.close();
    if(bitmap == null)
    {
      throw new IOException("Not an image: " + filename);
    }

    Log.e("Recognizer", "bitamp widht and height: " + bitmap.getWidth() + " x " + bitmap.getHeight() + " path: " + filename.getPath());

    return bitmap;
  }

  /**
   * Embeds every image in filenames and trains the classifier once with all the vectors under a
   * single label. A file that is not an image throws an IOException and stops the method before
   * any training.
   */
  public void trainFaces(int label, ContentResolver resolver, ArrayList<Uri> filenames, Context context) throws IOException
  {
    synchronized(this)
    {
      ArrayList<float[]> knownFaces = new ArrayList<>();

      int i = 0;
      for(Uri filename : filenames)
      {
        i++;

        // The 1-based index goes into a static field and the broadcast carries no extras, so
        // receivers read progress from TrainActivity.trainingIndex.
        TrainActivity.trainingIndex = Integer.toString(i);

        Intent intent = new Intent();
        intent.setAction("com.valvitro.snoopdetector.ACTION_TRAINING_UPDATE");
        context.sendBroadcast(intent);

        Bitmap bitmap = loadBitmap(resolver, filename);

        List<RectF> detections = faceDetector.detect(bitmap);

        Rect r = new Rect();

        // Only the first detection is used. With none, r stays an empty rect at 0,0 and is still
        // embedded.
        if(!detections.isEmpty())
        {
          RectF rect = detections.get(0);
          rect.round(r);
        }

        FloatBuffer embedding = faceEmbedder.embed(bitmap, r);
        // Copied into a fresh array, so each stored vector keeps its own values.
        float[] nodes = new float[512];

        embedding.get(nodes);
        knownFaces.add(nodes);
      }

      svm.train(label, knownFaces, context);
    }
  }

  /**
   * An inner class, so each instance holds a reference to its FaceRecognizer.
   */
  public class Recognition
  {
    public final String id;

    public final String label; // label of the recognized person

    public final Float confidence;

    public RectF location; // location of bounding box in image

    public Recognition(final String id, final String label, final Float confidence, final RectF location)
    {
      this.id = id;
      this.label = label;
      this.confidence = confidence;
      this.location = location;
    }

    /**
     * Joins the non-null parts: id "0", label "profile1" and confidence 0.5 give "[0] profile1
     * (50.0%)" followed by the location. trim drops the trailing space.
     */
    @Override
    public String toString()
    {
      String resultString = "";

      if(id != null)
      {
        resultString += "[" + id + "] ";
      }

      if(label != null)
      {
        resultString += label + " ";
      }

      if(confidence != null)
      {
        resultString += String.format("(%.1f%%) ", confidence * 100.0f);
      }

      if(location != null)
      {
        resultString += location + " ";
      }

      return resultString.trim();
    }
  }
}
