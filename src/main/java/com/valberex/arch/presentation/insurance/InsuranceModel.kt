package com.valberex.arch.presentation.insurance

/**
 * Intent extra key that DisplayPdfActivity reads as an asset path.
 */
const val EXTRA_PDF_PATH = "EXTRA_PDF_PATH"
