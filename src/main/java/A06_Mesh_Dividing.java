/*
 * Processing sketch that draws a wire cube grid, an optional STL model and text-driven solid
 * voxels, all rotated by mouse drags and zoomed with the arrow keys. Load and save buttons open
 * Swing file dialogs that only set getFile or setFile. draw picks these up on a later frame: it
 * loads the STL when getFile is set, and wraps one frame of drawing in an STL raw recorder when
 * setFile is set. The divide slider slides each triangle's corners along its edges.
 */
import SpringGUI.SpringGUI_2;

import controlP5.ControlP5;
import controlP5.Textfield;

import java.io.File;

import javax.media.opengl.GL;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import processing.core.PApplet;
import processing.core.PFont;
import processing.opengl.PGraphicsOpenGL;

import toxi.geom.mesh.WETriangleMesh;
import toxi.processing.ToxiclibsSupport;

import unlekker.data.STL;
import unlekker.geom.FaceList;

public class A06_Mesh_Dividing extends PApplet {

ToxiclibsSupport gfx;     // toxiclibs main library
WETriangleMesh mesh;      // 3d mesh
SpringGUI_2 gui;          // GUI

String getFile;
String setFile;
String txtarray[] = null;
String txt = null;

/**
 * Half the width of the cube the grid fills, so the grid spans -50 to 50 on each axis and has a
 * side of 100.
 */
int FIELD_SIZE = 50;
int FIELD_STEP = 10;
float expo = 1.0f;
float rotx, roty;
float rate = 0.01f;
/**
 * Cells per axis. At 1 the grid is one cell whose centre is (-50 + 50) / 2 = 0; at 2 each step is
 * 50 and the first centre is (-50 + 0) / 2 = -25.
 */
int resolution = 1;
/**
 * Bound by ControlP5 to the slider of the same name (0 to 50), read as a percentage of each edge.
 */
int divide = 0;

ControlP5 controlP5;
Textfield tfUserName;
String txts = "";

PFont font ;
long time ;

// STL用
STL stl;
FaceList poly;

public void setup(){
  size( 640, 480, OPENGL );  
  gfx = new ToxiclibsSupport(this);

  // GUI
  controlP5 = new ControlP5(this);
  controlP5.addButton("loadfile", 1.0f, 10, 45, 80, 19);
  controlP5.addButton("savefile", 1.0f, 100, 45, 80, 19);
  controlP5.addSlider("divide", 0f, 50f, 10, 70, 200, 20);
  tfUserName = controlP5.addTextfield("textfield", 10, 100, 200, 20);
}


public void draw(){
  background(0);
  
  // Lights
  PGraphicsOpenGL g = (PGraphicsOpenGL)this.g; 
  ambientLight(150, 150, 150);
  directionalLight(255, 255, 255, -1, 0, 0);
  pointLight(160, 160, 160, mouseX, mouseY, 200);
  spotLight(100, 100, 100, mouseX, mouseY, 200, 0, 0, -1, PI, 2);
  
  // While a load or save path is pending, rotation and zoom reset to identity so the model is
  // loaded and recorded unrotated.
  if(getFile==null && setFile==null ){
  rotx += ( mouseY - pmouseY) * rate;
  roty += ( mouseX - pmouseX) * rate;
  }else{
   rotx = 0.0f;
   roty = 0.0f;
   expo = 1.0f;
  }
  
  // For loading, saving data, do not change the order
  if (getFile!=null) {
    fileLoader();
  }
  
  font = createFont("Meiryo", 12);
  textFont(font); 
  fill(255, 255, 255);
  text("06  Mesh Dividing ", 10, 25);
  
  
  if ( keyPressed && keyCode == UP ) {  
    // Changes by 0.01 on each frame the key is held, not once per press.
    expo += 0.01f;
   }
   if ( keyPressed && keyCode == DOWN ) {  
    expo -= 0.01f;
   }  
  
  pushMatrix();
  translate( 320, 240, 200 );
  rotateX( rotx );
  rotateY( roty );
  scale(expo);
  
  //test box
  pushStyle();
    stroke(255,255,255);
    FIELD_STEP = ( FIELD_SIZE * 2 ) / resolution;
    for ( int iz = 1; iz <= resolution; iz++) {
      for ( int iy = 1; iy <= resolution; iy++) {
        for ( int ix = 1; ix <= resolution; ix++) {
          float cx = ( (-FIELD_SIZE + ( FIELD_STEP * (ix-1) )) + (-FIELD_SIZE + ( FIELD_STEP * ix) ) )/2.0f;
          float cy = ( (-FIELD_SIZE + ( FIELD_STEP * (iy-1) )) + (-FIELD_SIZE + ( FIELD_STEP * iy) ) )/2.0f;
          float cz = ( (-FIELD_SIZE + ( FIELD_STEP * (iz-1) )) + (-FIELD_SIZE + ( FIELD_STEP * iz) ) )/2.0f;
      
          pushMatrix();
          translate( cx, cy, cz );
          
          noFill();
          box( FIELD_STEP, FIELD_STEP, FIELD_STEP );
          popMatrix();
        }
      }
    }
  popStyle();
  
  
  // Recording
  String recFile = setFile; // the save dialog sets setFile on the Swing thread; this frame reads only this copy
  // Only geometry drawn between here and endRaw is recorded, so the wire test grid above is left
  // out of the file.
  if (recFile != null) {
    beginRaw("unlekker.data.STL", recFile + ".stl" );
    println("start :" + recFile);
  }  
  
  // STL mesh
  if (poly != null) {
    for (int i=0; i<poly.f.length; i++) {
      
      // With corners A = v[3..5], B = v[6..8] and C = v[9..11], e1 = B-A, e2 = C-B and e3 = C-A.
      float ex1 = poly.f[i].v[6] - poly.f[i].v[3];
      float ey1 = poly.f[i].v[7] - poly.f[i].v[4];
      float ez1 = poly.f[i].v[8] - poly.f[i].v[5];
      float ex2 = poly.f[i].v[9] - poly.f[i].v[6];
      float ey2 = poly.f[i].v[10] - poly.f[i].v[7];
      float ez2 = poly.f[i].v[11] - poly.f[i].v[8];
      float ex3 = poly.f[i].v[9] - poly.f[i].v[3];
      float ey3 = poly.f[i].v[10] - poly.f[i].v[4];
      float ez3 = poly.f[i].v[11] - poly.f[i].v[5];

      beginShape(TRIANGLES);
      // Each corner moves divide percent toward the next corner. At 0 the face is unchanged; at
      // 50, A' is the midpoint of AB, B' of BC and C' of CA, giving the inner triangle.
      vertex(poly.f[i].v[3]+ex1*divide/100.0f, poly.f[i].v[4]+ey1*divide/100.0f, poly.f[i].v[5]+ez1*divide/100.0f);
      vertex(poly.f[i].v[6]+ex2*divide/100.0f, poly.f[i].v[7]+ey2*divide/100.0f, poly.f[i].v[8]+ez2*divide/100.0f);
      vertex(poly.f[i].v[9]-ex3*divide/100.0f, poly.f[i].v[10]-ey3*divide/100.0f, poly.f[i].v[11]-ez3*divide/100.0f);
      endShape();

    }
  }
  
  // 3d voxels from the textfield input
  pushStyle();
   noStroke();
   noFill();
  
   int length =txts.length();
   int charIndex = 0;
   FIELD_STEP = ( FIELD_SIZE * 2 ) / resolution ;
   for ( int iz = 1; iz <= resolution; iz++) {
    for ( int iy = 1; iy <= resolution; iy++) {
      for ( int ix = 1; ix <= resolution; ix++) {
        float cx = ( (-FIELD_SIZE + ( FIELD_STEP * (ix-1) )) + (-FIELD_SIZE + ( FIELD_STEP * ix) ) )/2.0f;
        float cy = ( (-FIELD_SIZE + ( FIELD_STEP * (iy-1) )) + (-FIELD_SIZE + ( FIELD_STEP * iy) ) )/2.0f;
        float cz = ( (-FIELD_SIZE + ( FIELD_STEP * (iz-1) )) + (-FIELD_SIZE + ( FIELD_STEP * iz) ) )/2.0f;
        
        pushMatrix();
          translate( cx, cy, cz );
          // A cell is filled only when its character is '1'. charIndex wraps to 0 after the last
          // character, so a short string repeats across the grid. The length check keeps charAt
          // off an empty string.
          if ( length>0 ) {
            if ( txts.charAt(charIndex) == '1' ) {
              fill(200, 200, 200);
              box( FIELD_STEP, FIELD_STEP, FIELD_STEP );
            }
          }     
        // Cells are visited x fastest, then y, then z. With resolution 2 and text "10", the 8
        // cells alternate filled and empty.
        charIndex ++;
        if ( charIndex > length-1) {
          charIndex=0;
        }
        
        popMatrix();
      }
    }
  }
  popStyle();
  

  popMatrix();
  
   // file recording end
  if (recFile != null) {
    endRaw();
 // Clearing the path ends recording after a single frame.
 setFile = null;
    println("end");
  }   

  GL gl = g.beginGL();
  gl.glEnable(GL.GL_BLEND);
  gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
  gl.glDisable(GL.GL_DEPTH_TEST);
  g.endGL();
  
  // camera() restores the default view after the model transforms.
  camera();
  GL gl2 = g.beginGL();
  gl2.glDisable(GL.GL_DEPTH_TEST);
  gl2.glEnable(GL.GL_BLEND);
  gl2.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
  g.endGL();

}


// ControlP5 textfield
synchronized public void textfield(String txts) {
  // Called by ControlP5 with the submitted text; draw reads it each frame as the voxel pattern.
  this.txts = txts;
}


// Saving & loading data
public void loadfile(int value) {
  getFile = getFileName();
}

public void savefile(int value) {
  setFile = setFileName();
}

// File load & save
public void fileLoader() {

    // The extension is the text after the last dot, lowercased, so "Model.STL" is accepted.
    String s = getFile.substring( getFile.lastIndexOf('.')+1 );
    s = s.toLowerCase();
    
    // STL
    if ( s.equals("stl") ) {
      println(s);
      stl = new STL(this, getFile);
    
      poly = stl.getPolyData();
      // Scales the faces to 100 units, the grid's side, then computes bounds so center can move
      // them to the origin.
      poly.normalize(FIELD_SIZE * 2);
      poly.calcBounds();
      poly.center();
    }
  // Cleared whatever the extension, so the loader runs once per chosen file.
  getFile=null;
  
}

public String getFileName() {

  // invokeLater returns before the dialog opens, so the return value is whatever getFile already
  // held. The chosen path reaches draw because run assigns the field directly.
  SwingUtilities.invokeLater( new Runnable() {
    public void run() {
      try {
        JFileChooser chooser = new JFileChooser();
        int returnVal = chooser.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          File file = chooser.getSelectedFile(); 
          getFile=file.getPath() ;
        }
      }
      catch ( Exception e ) {

        e.printStackTrace();
      }
    }
  }
  );
  return getFile ;
}


public String setFileName() {

  SwingUtilities.invokeLater( new Runnable() {
    public void run() {
      try {
        JFileChooser chooser = new JFileChooser();
        int returnVal = chooser.showSaveDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
          File file = chooser.getSelectedFile(); 
          // The recorder appends ".stl" to this path.
          setFile=file.getPath() ;
        }
      }
      catch ( Exception e ) {

        e.printStackTrace();
      }
    }
  }
  );
  return setFile ;
}


static public void main(String args[]) {
  // Starts the sketch in present mode with the given background and stop-button colours.
  PApplet.main(new String[] { "--present", "--bgcolor=#666666", "--stop-color=#cccccc", "A06_Mesh_Dividing" });
}
}
